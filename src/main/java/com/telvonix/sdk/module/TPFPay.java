package com.telvonix.sdk.module;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.TPFDefaultPay;

/**
 * Wraps the channel's pay plugin, facade type 2. pay is forwarded only when the plugin supports
 * it, and returns false otherwise.
 */
public class TPFPay extends TPFAbsModule<TPFDefaultPay> {
    private static volatile TPFPay instance;

    private TPFPay() {
    }

    public static TPFPay getInstance() {
        if (instance == null) {
            synchronized (TPFPay.class) {
                if (instance == null)
                    instance = new TPFPay();
            }
        }
        return instance;
    }

    @Override
    protected int getType() {
        return 2;
    }

    public boolean pay(TPFSdkInfo info) {
        return isSupportMethod("pay") && mFacade.pay(info);
    }
}
