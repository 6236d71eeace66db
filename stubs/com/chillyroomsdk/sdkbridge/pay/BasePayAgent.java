package com.chillyroomsdk.sdkbridge.pay;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the game's sdkbridge pay agent base: messages go to the game object "PayAgent".
 */
public class BasePayAgent {

    public void onCreate(Activity activity) {
    }

    public void sendMessage(String method, String msg) {
        UnityPlayer.UnitySendMessage("PayAgent", method, msg);
    }
}
