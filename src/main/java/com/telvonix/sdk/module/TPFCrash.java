/*
 * Singleton wrapper that passes an app version to the facade fetched for type 69 by the inherited
 * init.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.facade.ICrash;

public class TPFCrash extends TPFAbsModule<ICrash> {
    private static volatile TPFCrash instance;

    private TPFCrash() {
    }

    public static TPFCrash getInstance() {
        if (instance == null) {
            synchronized (TPFCrash.class) {
                if (instance == null)
                    instance = new TPFCrash();
            }
        }
        return instance;
    }

    @Override
    protected int getType() {
        return 69;
    }

    public void setAppVersion(String appVersion) {
        // The version is forwarded only after init has set mFacade and the facade answers yes for
        // the queried name; otherwise it is dropped.
        if (isSupportMethod("")) {
            mFacade.setAppVersion(appVersion);
        }
    }
}
