/*
 * Contract for a crash plugin that is given the app version.
 */
package com.telvonix.sdk.facade;

public interface ICrash extends IFacade {
    void setAppVersion(String appVersion);
}
