/*
 * Singleton that routes ad requests to one of four IAd facades fetched in init. Most calls wrap
 * the thirdInfo string in a TPFSdkInfo and read its "platform" integer on the calling thread. They
 * then post a task to the main thread that picks a facade with getAdInstance and forwards the
 * call. When no facade matches, the task does nothing, so calls made before init are dropped.
 * initAd, getAdPosId and customizeAdRule run on the caller's thread instead.
 */
package com.telvonix.sdk.module;

import android.view.ViewGroup;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IAd;

public final class TPFAd extends TPFAbsModule<IAd> {

    /**
     * Method names as strings; none of them is read inside this class.
     */
    public static final String METHOD_NAME_INIT_AD = "initAd";
    public static final String METHOD_NAME_DESTROY_AD = "destroyAd";
    public static final String METHOD_NAME_LOAD_AD = "loadAd";
    public static final String METHOD_NAME_SHOW_AD = "showAd";
    public static final String METHOD_NAME_AD_POS_ID = "adPosId";
    public static final String METHOD_NAME_CLOSE_AD = "closeAd";
    public static final String METHOD_NAME_CLICK_AD = "clickAd";
    public static final String METHOD_NAME_CUSTOMIZE_AD_RULE = "customizeAdRule";


    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile TPFAd instance;
    /**
     * Facade for type code 8; it is the pick when platform is absent or not 1 to 3, and it is the
     * only target of initAd.
     */
    private IAd ad;

    /**
     * Facades for type codes 43, 44 and 45, chosen for platform 1, 2 and 3 respectively.
     */
    private IAd tt;
    private IAd ylh;
    private IAd jh;

    private TPFAd() {
    }

    /**
     * A null platform takes the first non-null of tt, ylh, jh, ad in that order. A given platform
     * picks one field only, with no fallback, so platform 2 with ylh null returns null even when
     * tt is set. Values other than 1 to 3, such as 0 or 7, map to ad.
     */
    private IAd getAdInstance(Integer platform) {
        if (null == platform) {
            if (null != tt) {
                return tt;
            } else if (null != ylh) {
                return ylh;
            } else if (null != jh) {
                return jh;
            } else if (null != ad) {
                return ad;
            }
        } else {
            switch (platform) {
                case 1:
                    if (null != tt) {
                        return tt;
                    }
                    break;
                case 2:
                    if (null != ylh) {
                        return ylh;
                    }
                    break;
                case 3:
                    if (null != jh) {
                        return jh;
                    }
                    break;
                default:
                    if (null != ad) {
                        return ad;
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from each building an object.
     */
    public static TPFAd getInstance() {
        if (instance == null) {
            synchronized (TPFAd.class) {
                if (instance == null)
                    instance = new TPFAd();
            }
        }
        return instance;
    }

    @Override
    public void init() {
        // The four fields are set on their own and the inherited mFacade is left unset by this
        // override; a null result just leaves that route empty.
        ad = (IAd) TPFFacade.getInstance().initFacade(8);
        tt = (IAd) TPFFacade.getInstance().initFacade(43);
        ylh = (IAd) TPFFacade.getInstance().initFacade(44);
        jh = (IAd) TPFFacade.getInstance().initFacade(45);
    }

    /**
     * Only the type-8 facade is initialised here; the other three receive no initAd call.
     */
    public void initAd() {
        if (ad != null) {
            ad.initAd();
        }
    }

    public void loadAd(final int adType, final String thirdInfo) {
        final TPFSdkInfo info = new TPFSdkInfo(thirdInfo);
        // Read before posting so the task captures a fixed value; a null here sends the task
        // through the default order in getAdInstance.
        final Integer platform = info.getInt("platform");
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The facade is chosen when the task runs on the main thread, not when loadAd is
                // called.
                IAd adInstance = getAdInstance(platform);

                if (adInstance != null) {
                    adInstance.loadAd(adType, info);
                }
            }
        });
    }

    /**
     * Same route as the other loadAd, also handing the container view to the chosen facade.
     */
    public void loadAd(final int adType, final ViewGroup viewGroup, final String thirdInfo) {
        final TPFSdkInfo info = new TPFSdkInfo(thirdInfo);
        final Integer platform = info.getInt("platform");
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IAd adInstance = getAdInstance(platform);
                if (adInstance != null) {
                    adInstance.loadAd(adType, viewGroup, info);
                }
            }
        });
    }

    public void showAd(final int adType, final String thirdInfo) {
        final TPFSdkInfo info = new TPFSdkInfo(thirdInfo);
        final Integer platform = info.getInt("platform");
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IAd adInstance = getAdInstance(platform);
                if (adInstance != null) {
                    adInstance.showAd(adType, info);
                }
            }
        });
    }

    @Override
    protected int getType() {
        // Not consulted, because this class overrides init and never calls the base version.
        return 0;
    }

    public boolean destroyAd(final int adType, final String thirdInfo) {
        final TPFSdkInfo info = new TPFSdkInfo(thirdInfo);
        final Integer platform = info.getInt("platform");
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IAd adInstance = getAdInstance(platform);
                if (adInstance != null) {
                    adInstance.destroyAd(adType, info);
                }
            }
        });
        // Returns true at once, before the posted task runs and whether or not a facade exists, so
        // the value says nothing about the outcome.
        return true;
    }

    /**
     * Uses the default order, as for a null platform. It returns an empty string without a facade.
     */
    public String getAdPosId(int type) {
        // Runs on the caller's thread; no platform is read because no info string is given.
        IAd adInstance = getAdInstance(null);
        if (adInstance != null) {
            return adInstance.getAdPosId(type);
        }
        return "";
    }

    public void closeAd(final int adType, final String thirdInfo) {
        final TPFSdkInfo info = new TPFSdkInfo(thirdInfo);
        final Integer platform = info.getInt("platform");
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IAd adInstance = getAdInstance(platform);
                if (adInstance != null) {
                    adInstance.closeAd(adType, info);
                }
            }
        });
    }

    /**
     * Same dispatch as the other posted methods, but the info and platform come from the adExt
     * string.
     */
    public void onClickNativeAd(final String adExt) {
        final TPFSdkInfo info = new TPFSdkInfo(adExt);
        final Integer platform = info.getInt("platform");
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IAd adInstance = getAdInstance(platform);
                if (adInstance != null) {
                    adInstance.onClickNativeAd(info);
                }
            }
        });
    }

    public void clickAd(final String thirdInfo) {
        final TPFSdkInfo info = new TPFSdkInfo(thirdInfo);
        final Integer platform = info.getInt("platform");
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IAd adInstance = getAdInstance(platform);
                if (adInstance != null) {
                    adInstance.clickAd(info);
                }
            }
        });
    }

    /**
     * Goes to jh only, synchronously on the caller's thread; with jh null the value is dropped.
     */
    public void customizeAdRule(String value) {
        if (null != jh) {
            jh.customizeAdRule(value);
        }
    }
}
