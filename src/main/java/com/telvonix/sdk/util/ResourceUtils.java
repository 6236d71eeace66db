/*
 * Looks up the host application's resource ids by type and name, and converts between dp, sp and
 * pixels using display density. Every id lookup goes through getResIdByName with the application
 * context from TPFSdk, which returns 0 when the name is empty or nothing matches.
 */
package com.telvonix.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

import com.telvonix.sdk.TPFSdk;

import java.lang.reflect.Field;

public class ResourceUtils {
    private static final String TAG = "ResourceUtils";

    /**
     * getAnimIdByName
     *
     * @param animName name
     * @return resource id
     */
    public static int getAnimIdByName(String animName) {
        return getResIdByName("anim", animName);
    }

    /**
     * getAttrIdByName
     *
     * @param attrName name
     * @return resource id
     */
    public static int getAttrIdByName(String attrName) {
        return getResIdByName("attr", attrName);
    }

    /**
     * getColorIdByName
     *
     * @param colorName name
     * @return resource id
     */
    public static int getColorIdByName(String colorName) {
        return getResIdByName("color", colorName);
    }

    /**
     * getDrawableIdByName
     *
     * @param drawableName name
     * @return resource id
     */
    public static int getDrawableIdByName(String drawableName) {
        return getResIdByName("drawable", drawableName);
    }

    /**
     * getIdByName
     *
     * @param idName name
     * @return resource id
     */
    public static int getIdByName(String idName) {
        return getResIdByName("id", idName);
    }

    /**
     * getLayoutIdByName
     *
     * @param layoutName name
     * @return resource id
     */
    public static int getLayoutIdByName(String layoutName) {
        return getResIdByName("layout", layoutName);
    }

    /**
     * getMenuIdByName
     *
     * @param menuName name
     * @return resource id
     */
    public static int getMenuIdByName(String menuName) {
        return getResIdByName("menu", menuName);
    }

    /**
     * getResIdByName
     *
     * @param type         type("anim","drawable",...)
     * @param resourceName name
     * @return resource id
     */
    public static int getResIdByName(String type, String resourceName) {
        // An empty or null name is logged with an exception, for its stack trace, and yields 0
        // without touching resources.
        if (TextUtils.isEmpty(resourceName)) {
            TPFLog.e(TAG, "resourcesName is null or empty",
                    new IllegalArgumentException("resourcesName is null or empty"));
            return 0;
        }
        Context appContext = TPFSdk.getInstance().getApplication().getApplicationContext();

        // Styleable entries are fields of the generated R$styleable class rather than resources,
        // so getIdentifier cannot find them and they are read by reflection.
        if ("styleable".equals(type)) {
            try {
                // The class is looked up under the application's package name; if no class exists
                // there, the catch returns 0.
                Class<?> clazz = Class.forName(appContext.getPackageName() + ".R$styleable");
                Field field = clazz.getField(resourceName);
                // Only int fields succeed; an array entry fails the cast, and the catch turns that
                // into 0.
                return (Integer) field.get(null);
            } catch (Throwable e) {
                TPFLog.e("get id failed", "Styleable id " + resourceName + " could not be found", e);
                return 0;
            }
        }

        // When no resource of that type and name exists this is 0, which is logged but not thrown.
        int resId = appContext.getResources().getIdentifier(resourceName, type, appContext.getPackageName());
        if (resId == 0) {
            TPFLog.e(TAG, "getResIdByName, resourcesName: " + resourceName);
        }
        return resId;
    }

    /**
     * getScreenHeight
     *
     * @param context context
     * @return screen height
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * getScreenWidth
     *
     * @param context context
     * @return screen width
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * getStringIdByName
     *
     * @param stringName name
     * @return resource id
     */
    public static int getStringIdByName(String stringName) {
        return getResIdByName("string", stringName);
    }

    /**
     * getStyleIdByName
     *
     * @param styleName name
     * @return resource id
     */
    public static int getStyleIdByName(String styleName) {
        return getResIdByName("style", styleName);
    }

    /**
     * Uses the application's density rather than a caller's context; adding 0.5 before the int
     * cast rounds positive results half up.
     */
    @Deprecated
    public static int dip2px(float dpValue) {
        final float scale = TPFSdk.getInstance().getApplication().getApplicationContext().getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Deprecated
    public static int px2dip(float pxValue) {
        final float scale = TPFSdk.getInstance().getApplication().getApplicationContext().getResources().getDisplayMetrics().density;
        // Example: 100 px at density 3.0 gives 33.3 + 0.5, truncated to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * sp2px
     *
     * @param spValue sp
     * @return px
     */
    @Deprecated
    public static int sp2px(float spValue) {
        // Truncates rather than rounds, so 10 sp at a scaled density of 2.75 yields 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, TPFSdk.getInstance().getApplication().getResources().getDisplayMetrics());
    }
}
