package com.telvonix.sdk.uc;

import android.app.Activity;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.TPFDefaultPay;

/**
 * The UC channel's pay plugin: pay delegates to the `UCSDK` singleton.
 */
public class UCPay extends TPFDefaultPay {

    public UCPay(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "pay".equals(methodName);
    }

    @Override
    public boolean pay(TPFSdkInfo info) {
        UCSDK.getInstance().pay(info);
        return true;
    }
}
