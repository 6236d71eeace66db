/*
 * Singleton pay module, type 7. pay checks base-class support for "pay" and returns false if it is
 * absent. Otherwise it posts the facade call to the main thread and returns true at once, so true
 * means only that the request was queued, not that payment finished.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginPay;

public class TPFPluginPay extends TPFAbsModule<IPluginPay> {

    public static String METHOD_NAME_PAY = "pay";

    private static TPFPluginPay instance;

    private TPFPluginPay() {
    }

    public static TPFPluginPay getInstance() {
        if (instance == null) {
            synchronized (TPFPluginPay.class) {
                if (instance == null) {
                    instance = new TPFPluginPay();
                }
            }
        }
        return instance;
    }

    public boolean pay(final TPFSdkInfo params) {
        if (!isSupportMethod(METHOD_NAME_PAY)) {
            return false;
        }
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mFacade.pay(params);
            }
        });
        return true;
    }

    @Override
    protected int getType() {
        return 7;
    }
}
