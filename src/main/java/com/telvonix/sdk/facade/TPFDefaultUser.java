package com.telvonix.sdk.facade;

import android.app.Activity;

import com.telvonix.sdk.constant.TPFSdkInfo;

/**
 * Base of a channel's user plugin: every call is unsupported until the channel overrides it.
 */
public abstract class TPFDefaultUser implements IFacade {

    public TPFDefaultUser(Activity activity) {
    }

    public boolean login() {
        return false;
    }

    public boolean logout() {
        return false;
    }

    public boolean exit() {
        return false;
    }

    public boolean queryAntiAddiction(TPFSdkInfo info) {
        return false;
    }

    public boolean realNameRegister(TPFSdkInfo info) {
        return false;
    }

    public void loginCallback(TPFSdkInfo info) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
