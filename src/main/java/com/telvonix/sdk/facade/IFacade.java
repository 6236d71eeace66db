/*
 * Base contract for plugins: asks whether a named method is supported.
 */
package com.telvonix.sdk.facade;

public interface IFacade {
    boolean isSupportMethod(String methodName);
}
