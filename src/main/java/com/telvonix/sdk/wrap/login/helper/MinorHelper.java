/*
 * Keeps the minor login rules from the last login answer. When a minor's check fails, it shows a
 * tips page whose button passes the login to the game, marked as failed unless failure is allowed.
 * Until initMinorLoginInfo runs, minor login counts as enabled.
 */
package com.telvonix.sdk.wrap.login.helper;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.wrap.login.DefaultClickListener;
import com.telvonix.sdk.wrap.login.LoginWrapSdk;
import com.telvonix.sdk.wrap.login.TipsUtils;
import com.telvonix.sdk.wrap.login.ui.TipsActivity;

/**
 * The minor rules of the last login: whether a minor may log in now and what to tell them.
 */
public class MinorHelper {

    /**
     * Starts true so minors are not blocked before any rules arrive.
     */
    private static volatile boolean sMinorLoginEnabled = true;
    private static volatile boolean sAllowLoginOnRealNameFailure;
    private static volatile String sTips;

    private MinorHelper() {
    }

    public static void initMinorLoginInfo(boolean minorLoginEnabled, boolean allowLoginOnRealNameFailure, String tips) {
        sMinorLoginEnabled = minorLoginEnabled;
        sAllowLoginOnRealNameFailure = allowLoginOnRealNameFailure;
        sTips = tips;
    }

    public static boolean minorNotAllowedLogin() {
        return !sMinorLoginEnabled;
    }

    // 提示后回调游戏，不允许登录时登录失败
    public static void checkRealName(final TPFSdkInfo loginInfo, final int loginType) {
        TipsActivity.setListener(new DefaultClickListener() {
            @Override
            public void onPositiveBtnClick() {
                if (!sAllowLoginOnRealNameFailure) {
                    // The error code goes on the same login info that the callback passes on, so
                    // when failure is not allowed the game never receives this login without the
                    // code.
                    loginInfo.put("ErrorCode", "5");
                }
                LoginWrapSdk.onLoginCallbackGame(loginInfo, loginType);
            }
        });
        TipsUtils.minorTips(TPFSdk.getInstance().getContext(), sTips);
    }
}
