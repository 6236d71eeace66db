package com.telvonix.sdk.util;

import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;

import java.util.Locale;

/**
 * Localized texts by resource name, and the game's language.
 */
public class LocaleUtils {

    /**
     * The string resource of that name; the key itself when there is none.
     */
    public static String localized(String key) {
        int id = ResourceUtils.getStringIdByName(key);
        if (id == 0) {
            return key;
        }
        return TPFSdk.getInstance().getApplication().getString(id);
    }

    /**
     * tpf config tpf_language, else the device language.
     */
    public static String getGameLanguage() {
        String language = TPFSdk.getInstance().getTpfSdkConfigParam("tpf_language");
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }
}
