/*
 * Contract for an analytics plugin: account, order, pay and custom events take a TPFSdkInfo, with
 * a name-and-value custom event form and extra data set by key.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.constant.TPFSdkInfo;

import org.json.JSONObject;

public interface IAnalytics extends IFacade {
    void login(TPFSdkInfo info);

    void register(TPFSdkInfo info);

    void logout();

    void order(TPFSdkInfo info);

    void pay(TPFSdkInfo info);

    void customEvent(TPFSdkInfo info);

    void customEvent(String eventName, String value);

    void internalCustomEvent(String eventName, JSONObject value, boolean isRepeat);

    void addExtraData(String key, Object value);
}
