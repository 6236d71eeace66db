package com.chillyroomsdk.sdkbridge.util;

import android.util.Log;

/**
 * Stand-in for the game's sdkbridge log helper: writes to android.util.Log.
 */
public class LogUtil {

    public static void Log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
