/*
 * Writes each message at info level under the "TP.Update" tag, printing null as "null".
 */
package com.tencent.tp;

import android.util.Log;

/**
 * Update reports over android.util.Log.
 */
public class TpLogger {
    private static final String TAG = "TP.Update";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
