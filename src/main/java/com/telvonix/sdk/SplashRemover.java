/*
 * Runnable that removes the SDK's splash view from the activity window's decor view and then
 * clears the reference.
 */
package com.telvonix.sdk;

import android.view.ViewGroup;

class SplashRemover implements Runnable {
    final TPFSdk sdk;

    SplashRemover(TPFSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        // A second run finds splashView null and does nothing.
        if (sdk.splashView != null) {
            ViewGroup decor = (ViewGroup) sdk.getContext().getWindow().getDecorView();
            decor.removeView(sdk.splashView);
            sdk.splashView = null;
        }
    }
}
