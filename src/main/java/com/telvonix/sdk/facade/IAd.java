/*
 * Contract for an ad plugin: each ad call takes an int ad type, most also take a TPFSdkInfo of
 * details, and one load overload also takes a ViewGroup.
 */
package com.telvonix.sdk.facade;

import android.view.ViewGroup;

import com.telvonix.sdk.constant.TPFSdkInfo;

public interface IAd extends IFacade {
    void initAd();

    void loadAd(int adType, TPFSdkInfo info);

    void loadAd(int adType, ViewGroup viewGroup, TPFSdkInfo info);

    void showAd(int adType, TPFSdkInfo info);

    void destroyAd(int adType, TPFSdkInfo info);

    String getAdPosId(int type);

    void closeAd(int adType, TPFSdkInfo info);

    void onClickNativeAd(TPFSdkInfo info);

    void clickAd(TPFSdkInfo info);

    void customizeAdRule(String value);
}
