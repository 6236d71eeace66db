/*
 * Handles ad outcome callbacks from the SDK. Only the "OnAdResult" event is read: its JSON payload
 * is parsed for an ErrorCode and an Extra object with AdId and AdType, and the code picks one
 * action on the ad agent. Rewards go to sendAdComplete and loads are recorded in the agent's
 * adMap. Closes and failures are reported and may trigger callLoadAd with the name from
 * getAdTypeName. The agent's adMap and the shouldRetry flag here carry state from one callback to
 * the next.
 */
package com.renvitix.sdk.agent.Listeners;

import com.renvitix.sdk.agent.SYErrorCode;
import com.chillyroomsdk.sdkbridge.BasePlayerActivity;
import com.chillyroomsdk.sdkbridge.ad.BaseAdAgent;
import com.chillyroomsdk.sdkbridge.util.LogUtil;
import com.telvonix.sdk.unity.ITPFListener;
import com.telvonix.sdk.unity.TPFUnitySdk;

import org.json.JSONException;
import org.json.JSONObject;

//广告回调
public class AdResultListener implements ITPFListener {
    private final String TAG = "AdResultListener";
    private final String CANSHOWADTABLE = "CANSHOWADTABLE";
    /**
     * Looked up by class name when the listener is built, so BasePlayerActivity.mActivity must
     * already be set by then; every branch below goes through this one agent.
     */
    BaseAdAgent baseAdAgent = (BaseAdAgent) BasePlayerActivity.mActivity.getAgent("com.renvitix.sdk.agent.ShangYouAdAgent");
    /**
     * Shared by every AdId: every ShowAdFail is reported, but a reload disarms it, so the next
     * failure is not reloaded; that failure or a ShowAdSuccess re-arms it.
     */
    boolean shouldRetry = true;

    /**
     * Turns the AdType code sent in Extra into the name that callLoadAd takes, e.g. "3" gives
     * "Interstitial"; an unknown code gives "", which never matches "Splash".
     */
    public String getAdTypeName(String key) {

        switch (key) {
            case "1":
                return "Splash";
            case "2":
                return "Banner";
            case "3":
                return "Interstitial";
            case "4":
                return "Origin";
            case "5":
                return "RewardVideo";
            default:
                return "";
        }
    }

    @Override
    public void sendCallback(String eventKey, String eventValue) {
        // Any other event key is ignored without being logged.
        if (eventKey.equals("OnAdResult")) {
            LogUtil.Log(TAG, "sendCallback: " + eventKey + "," + eventValue);
            LogUtil.Log(TAG, "sendCallback |||||||||||| : " + eventKey + "," + eventValue);
            try {
                JSONObject obj = new JSONObject(eventValue);
                int type = Integer.parseInt(obj.getString("ErrorCode"));
                // Extra, AdId and AdType are read for every code, so a payload missing any of them
                // throws and the catch below drops the whole event.
                JSONObject extra = obj.getJSONObject("Extra");
                String adId = extra.getString("AdId");
                String adType = extra.getString("AdType");
                if (type == SYErrorCode.VideoAdAward.getValue()) {
                    //观看激励视频
                    LogUtil.Log(TAG, "触发原生层广告发放");
                    baseAdAgent.sendAdComplete(adId);
                } else if (type == SYErrorCode.LoadAdSuccess.getValue()) {

                    if (!adId.equals("")) {
                        LogUtil.Log(TAG, "sendCallback: LoadAdSuccess" + adId);
                        // adMap holds adId to adType while an ad is loaded, and "" once it has
                        // been shown or has failed.
                        baseAdAgent.adMap.put(adId, adType);
                    }
                } else if (type == SYErrorCode.AdClose.getValue()) {
                    LogUtil.Log(TAG, "sendCallback: AdClose" + adType);
                    baseAdAgent.sendAdClose(adId);
                    // A closed splash ad is reported but never reloaded.
                    if (getAdTypeName(adType).equals("Splash")) {
                        return;
                    }
                    // adMap also carries an "autoShow" entry; only the exact value "true" stops
                    // the reload, and a missing entry still reloads.
                    if (!"true".equals(baseAdAgent.adMap.get("autoShow")))
                        baseAdAgent.callLoadAd(adId, getAdTypeName(adType));
                } else if (type == SYErrorCode.ShowAdSuccess.getValue()) {
                    baseAdAgent.adMap.put(adId, "");
                    shouldRetry = true;
                } else if (type == SYErrorCode.ShowAdFail.getValue()) {
                    LogUtil.Log(TAG, "ShowAdFailed" + adId);
                    // For these three channel ids a show failure is ignored completely: adMap
                    // keeps its value, no failure is reported and shouldRetry is left as it was.
                    if (TPFUnitySdk.getInstance().getChannelId().equals("23") || TPFUnitySdk.getInstance().getChannelId().equals("33") || TPFUnitySdk.getInstance().getChannelId().equals("14")) {
                        return;
                    }
                    baseAdAgent.adMap.put(adId, "");
                    baseAdAgent.sendAdFail(adId);
                    if (shouldRetry) {
                        baseAdAgent.callLoadAd(adId, getAdTypeName(adType));
                        shouldRetry = false;
                    } else {
                        shouldRetry = true;
                    }
                } else if (type == SYErrorCode.LoadAdFail.getValue()) {
                    LogUtil.Log(TAG, "LoadAdFailed" + adId);
                    // With autoShow on, the ad was meant to play as soon as it loaded, so the load
                    // failure is also reported as a failed show; adMap is cleared either way.
                    if ("true".equals(baseAdAgent.adMap.get("autoShow"))) {
                        LogUtil.Log(TAG, "自动播放广告，加载广告失败触发播放失败");
                        baseAdAgent.sendAdFail(adId);
                    }
                    baseAdAgent.adMap.put(adId, "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
