package com.telvonix.sdk.listen;

import android.content.res.Configuration;

/**
 * Activity events that TPFSdk forwards; override the ones needed.
 */
public class TPFDefaultActivityListener {

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
