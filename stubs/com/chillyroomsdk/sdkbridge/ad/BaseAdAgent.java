package com.chillyroomsdk.sdkbridge.ad;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's sdkbridge ad agent base: the ads' state (AdId to AdType, "" when none is
 * loaded, and the game's "autoShow"), and ad outcomes sent to the game object "AdAgent".
 */
public abstract class BaseAdAgent {

    public Map<String, String> adMap = new ConcurrentHashMap<>();

    public void onCreate(Activity activity) {
    }

    public abstract void loadAd(String adId, String type);

    public void callLoadAd(String adId, String type) {
        loadAd(adId, type);
    }

    public void sendAdComplete(String adId) {
        UnityPlayer.UnitySendMessage("AdAgent", "sendAdComplete", adId);
    }

    public void sendAdClose(String adId) {
        UnityPlayer.UnitySendMessage("AdAgent", "sendAdClose", adId);
    }

    public void sendAdFail(String adId) {
        UnityPlayer.UnitySendMessage("AdAgent", "sendAdFail", adId);
    }
}
