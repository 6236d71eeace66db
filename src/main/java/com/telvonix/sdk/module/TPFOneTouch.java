/*
 * Singleton module, type 70, that forwards share-data calls to its facade only when the base class
 * reports the share method as supported. getShareData runs on the calling thread and returns an
 * empty string when share is unsupported. setShareData and share post their facade call to the
 * main thread through TPFSdk and return before it runs.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.facade.IOneTouch;

public class TPFOneTouch extends TPFAbsModule<IOneTouch> {

    /**
     * All three methods use this one key for their support check.
     */
    public static String METHOD_NAME_SHARE = "share";
    private static final String TAG = "TPFOneTouch";
    private static volatile TPFOneTouch instance;

    public static TPFOneTouch getInstance() {
        if (instance == null) {
            synchronized (TPFOneTouch.class) {
                if (instance == null) {
                    instance = new TPFOneTouch();
                }
            }
        }
        return instance;
    }

    private TPFOneTouch() {
    }

    public String getShareData() {
        if (isSupportMethod(METHOD_NAME_SHARE)) {
            return mFacade.getShareData();
        }
        return "";
    }

    public void setShareData(String shareData) {
        if (isSupportMethod(METHOD_NAME_SHARE)) {
            TPFSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mFacade.setShareData(shareData);
                }
            });

        }
    }

    public void share(String shareData) {
        if (isSupportMethod(METHOD_NAME_SHARE)) {
            TPFSdk.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mFacade.share(shareData);
                }
            });

        }
    }

    @Override
    protected int getType() {
        return 70;
    }
}
