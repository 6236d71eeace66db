/*
 * Keeps the ban reason and end time from the login answer in static fields, then shows them on a
 * tips page whose only button hands the held login result to the game. initBanAccountData must run
 * before handleBanAccount, or the page shows a null reason and the end time 0 formatted.
 */
package com.telvonix.sdk.wrap.login.helper;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.wrap.login.DefaultClickListener;
import com.telvonix.sdk.wrap.login.LoginWrapSdk;
import com.telvonix.sdk.wrap.login.TipsUtils;
import com.telvonix.sdk.wrap.login.Utils;
import com.telvonix.sdk.wrap.login.ui.TipsActivity;

/**
 * The ban of the last login: shows its reason and end, then reports the login to the game.
 */
public class BanAccountHelper {
    private static final String TAG = "TPF.Login.Ban";

    private static volatile String sReason;
    private static volatile long sEndTime;

    private BanAccountHelper() {
    }

    /**
     * lockType is only logged; nothing else in this class reads it.
     */
    public static void initBanAccountData(int lockType, String reason, long endTime) {
        TPFLog.d(TAG, "lockType=" + lockType + ", endTime=" + endTime);
        sReason = reason;
        sEndTime = endTime;
    }

    public static void handleBanAccount(final TPFSdkInfo loginInfo, final int loginType) {
        // The listener is set before the page starts, because TipsActivity reads it at click time.
        TipsActivity.setListener(new DefaultClickListener() {
            @Override
            public void onPositiveBtnClick() {
                LoginWrapSdk.onLoginCallbackGame(loginInfo, loginType);
            }
        });
        TipsUtils.banAccount(TPFSdk.getInstance().getContext(), sReason, Utils.time2String(sEndTime));
    }
}
