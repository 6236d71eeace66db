/*
 * Rewrites the context's display metrics in place so one dp is the shorter side divided by 360;
 * for example 1080x2340 gives density 3.0 and densityDpi 480.
 */
package com.telvonix.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales a context's DisplayMetrics so the shorter screen side is 360 dp.
 */
public class DensityUtils {

    public static void setDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Keeps the user's font scale; for example 3.3 / 3.0 = 1.1 is reapplied to the new
        // density.
        float scale = metrics.scaledDensity / metrics.density;
        float density = Math.min(metrics.widthPixels, metrics.heightPixels) / 360f;
        metrics.density = density;
        metrics.scaledDensity = density * scale;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
