/*
 * Wraps android.util.Log with one process-wide debug switch that is off until setDebugEnable(true)
 * is called; warnings and errors print regardless of the switch.
 */
package com.telvonix.sdk.util;

import android.util.Log;

/**
 * SDK log over android.util.Log; d and i print only while debug is enabled.
 */
public class TPFLog {

    /**
     * Volatile so a switch made on one thread is seen by loggers on others.
     */
    private static volatile boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void d(String tag, String msg) {
        if (debugEnable) {
            // String.valueOf prints a null message as "null" instead of passing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debugEnable) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
