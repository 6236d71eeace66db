package com.renvitix.sdk.agent;

import android.app.Activity;

import com.chillyroomsdk.sdkbridge.ad.BaseAdAgent;
import com.renvitix.sdk.agent.Listeners.AdResultListener;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.module.TPFAd;
import com.telvonix.sdk.unity.TPFUnitySdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge's ad agent: starts the SDK, listens for ad results and loads ads through TPFAd.
 */
public class ShangYouAdAgent extends BaseAdAgent {

    @Override
    public void onCreate(Activity activity) {
        TPFSdk.getInstance().init(activity);
        TPFUnitySdk.getInstance().addListener(new AdResultListener());
    }

    /**
     * type is the AdType's name ("RewardVideo"), as AdResultListener gives it; the info carries
     * the AdId.
     */
    @Override
    public void loadAd(String adId, String type) {
        JSONObject info = new JSONObject();
        try {
            info.put("AdId", adId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TPFAd.getInstance().loadAd(getAdType(type), info.toString());
    }

    private int getAdType(String type) {
        switch (type) {
            case "Splash":
                return 1;
            case "Banner":
                return 2;
            case "Interstitial":
                return 3;
            case "Origin":
                return 4;
            case "RewardVideo":
                return 5;
            default:
                return 0;
        }
    }
}
