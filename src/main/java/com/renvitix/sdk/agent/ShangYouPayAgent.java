package com.renvitix.sdk.agent;

import android.app.Activity;

import com.chillyroomsdk.sdkbridge.pay.BasePayAgent;
import com.renvitix.sdk.agent.Listeners.CommonResultListener;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.unity.TPFUnitySdk;

/**
 * The bridge's pay agent: starts the SDK and listens for common results (orders, sharing).
 */
public class ShangYouPayAgent extends BasePayAgent {

    @Override
    public void onCreate(Activity activity) {
        TPFSdk.getInstance().init(activity);
        TPFUnitySdk.getInstance().addListener(new CommonResultListener());
    }
}
