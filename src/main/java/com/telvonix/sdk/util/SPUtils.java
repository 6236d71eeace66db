/*
 * Lazily creates one shared instance with double-checked locking. Each read and write fetches the
 * private "tpf_sdk" preferences afresh, so it needs TPFSdk's application at every call rather than
 * only at creation.
 */
package com.telvonix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvonix.sdk.TPFSdk;

/**
 * The application's SharedPreferences "tpf_sdk".
 */
public class SPUtils {

    /**
     * Volatile so the double-checked getInstance sees a fully built instance from any thread.
     */
    private static volatile SPUtils instance;

    private SPUtils() {
    }

    private SharedPreferences sp() {
        return TPFSdk.getInstance().getApplication().getSharedPreferences("tpf_sdk", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils();
                }
            }
        }
        return instance;
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background; the new value is visible to getString at once.
        sp().edit().putString(key, value).apply();
    }
}
