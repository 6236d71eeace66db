package com.tencent.tp;

import java.lang.reflect.Method;

/**
 * Calls a public static method that may be absent at compile time.
 */
public class ReflectionUtil {

    public static Object invokeStatic(String className, String methodName, Class<?>[] types, Object[] args) throws Exception {
        Method method = Class.forName(className).getMethod(methodName, types);
        return method.invoke(null, args);
    }
}
