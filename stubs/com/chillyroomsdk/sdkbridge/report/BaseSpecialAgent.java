package com.chillyroomsdk.sdkbridge.report;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the game's sdkbridge special agent base: messages go to the game object
 * "SpecialAgent".
 */
public class BaseSpecialAgent {

    public void onCreate(Activity activity) {
    }

    public void sendMessage(String method, String msg) {
        UnityPlayer.UnitySendMessage("SpecialAgent", method, msg);
    }
}
