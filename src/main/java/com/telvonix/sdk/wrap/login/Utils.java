/*
 * Static helpers for the login wrapper. convertErrCode maps server login error codes to the codes
 * returned to the game, getLocaleMsg picks the game-language text from a JSON message map,
 * time2String formats timestamps with a localized pattern, and showToast keeps only one toast
 * visible, created on the main thread.
 */
package com.telvonix.sdk.wrap.login;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.util.LocaleUtils;
import com.telvonix.sdk.util.TPFLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Utils {

    /**
     * Private, so the class holds only static helpers and is never instantiated.
     */
    private Utils() {
    }

    private static final String TAG = "TPF.LoginWrap";

    // 操作失败
    public static final int LOGIN_OPERATE_FAIL = 15000;

    // 系统错误
    public static final int LOGIN_SYS_ERR = 15001;

    // 参数错误
    public static final int LOGIN_PARAMS_ERR = 15002;

    // 用户无效
    public static final int LOGIN_INVALID_USER = 15003;

    // 应用无效
    public static final int LOGIN_INVALID_APP = 15010;

    // 渠道无效
    public static final int LOGIN_INVALID_CHANNEL = 15011;

    // 应用未开启
    public static final int LOGIN_APP_NOT_OPEN = 15012;

    // 应用渠道未开启
    public static final int LOGIN_CHANNEL_NOT_OPEN = 15013;

    // 渠道认证失败
    public static final int LOGIN_CHANNEL_AUTH_FAIL = 15100;

    // 第三方渠道认证失败
    public static final int LOGIN_THIRD_CHANNEL_AUTH_FAIL = 15101;

    // 内部渠道认证失败
    public static final int LOGIN_PLAT_AUTH_FAIL = 15110;

    // 平台用户无效
    public static final int LOGIN_PLAT_USER_INVALID = 15120;

    /**
     * Keeps the latest toast so the next showToast can cancel it and toasts do not stack.
     */
    private static Toast mToast;

    public static String time2String(long timeMs) {
        String format = LocaleUtils.localized("login_wrap_date_format");
        // The pattern comes from the localized resource key, while the device default locale
        // drives month and day names; timeMs is epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date(timeMs));
    }

    public static void showToast(String message) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        Context context = TPFSdk.getInstance().getApplication().getApplicationContext();
        // On the main thread the toast is made at once. Otherwise it is posted there, so mToast is
        // always assigned on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mToast = ThemeUtils.makeToast(context, message, Toast.LENGTH_SHORT);
            mToast.show();
        } else {
            TPFSdk.getInstance().runOnMainThread(() -> {
                mToast = ThemeUtils.makeToast(context, message, Toast.LENGTH_SHORT);
                mToast.show();
            });
        }
    }
    public static String getLocaleMsg(String msg) {
        // msg 为按游戏语言区分的json，如 {"zh":"...","en":"..."}，解析失败时原样返回
        try {
            // For example, {"zh":"a","en":"b"} with game language "en" gives "b". Plain text such
            // as "fail", or a map without that language, is returned unchanged.
            JSONObject locale = new JSONObject(msg);
            return locale.getString(LocaleUtils.getGameLanguage());
        } catch (Exception e) {
            TPFLog.w(TAG, "locale fail=" + msg);
            return msg;
        }
    }

    /**
     * For example, 15110 maps to 30011; no input yields 30010. Any code not listed, including
     * 15016 and 15102, gives 5.
     */
    public static int convertErrCode(int sdkErr) {
        switch (sdkErr) {
            case LOGIN_OPERATE_FAIL:
                return 30000;
            case LOGIN_SYS_ERR:
                return 30001;
            case LOGIN_PARAMS_ERR:
                return 30002;
            case LOGIN_INVALID_USER:
                return 30003;
            case LOGIN_INVALID_APP:
                return 30004;
            case LOGIN_INVALID_CHANNEL:
                return 30005;
            case LOGIN_APP_NOT_OPEN:
                return 30006;
            case LOGIN_CHANNEL_NOT_OPEN:
                return 30007;
            case LOGIN_CHANNEL_AUTH_FAIL:
                return 30008;
            case LOGIN_THIRD_CHANNEL_AUTH_FAIL:
                return 30009;
            case LOGIN_PLAT_AUTH_FAIL:
                return 30011;
            case LOGIN_PLAT_USER_INVALID:
                return 30012;
            default:
                return 5;
        }
    }

}
