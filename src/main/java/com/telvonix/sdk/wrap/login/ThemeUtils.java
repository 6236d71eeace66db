/*
 * A thin pass-through to Toast.makeText; the toast comes back unshown, so the caller calls show().
 */
package com.telvonix.sdk.wrap.login;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the login wrap.
 */
public class ThemeUtils {

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
