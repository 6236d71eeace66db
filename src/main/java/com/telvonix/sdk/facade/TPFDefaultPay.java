package com.telvonix.sdk.facade;

import android.app.Activity;

import com.telvonix.sdk.constant.TPFSdkInfo;

/**
 * Base of a channel's pay plugin: pay is unsupported until the channel overrides it.
 */
public abstract class TPFDefaultPay implements IFacade {

    public TPFDefaultPay(Activity activity) {
    }

    public boolean pay(TPFSdkInfo info) {
        return false;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
