/*
 * Holds the close-account state from the last login in one shared instance and drives the tips
 * pages for it. The frozen page only passes the login on; the calm page lets the player continue
 * or go on to revokeConfirmDialog. Every handler sets TipsActivity's listener before opening its
 * page, so a click goes to whichever handler opened a page last. A successful revoke clears the
 * state to 0.
 */
package com.telvonix.sdk.wrap.login.helper;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.listen.Callback;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.LocaleUtils;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.wrap.login.DefaultClickListener;
import com.telvonix.sdk.wrap.login.LoginWrapSdk;
import com.telvonix.sdk.wrap.login.TipsUtils;
import com.telvonix.sdk.wrap.login.Utils;
import com.telvonix.sdk.wrap.login.ui.TipsActivity;

/**
 * The account's close state from the last login: 0 or 1 none, 2 calm period, 3 frozen period.
 */
public class CloseAccountHelper {
    private static final String TAG = "TPF.Login.Close";
    /**
     * Milliseconds in one day, 86,400,000.
     */
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    public static final CloseAccountHelper INSTANCE = new CloseAccountHelper();

    /**
     * These three are written together by initCloseAccountData. They are volatile so other threads
     * see the latest values, though the three are not updated as one atomic set.
     */
    private volatile int deleteStatus;
    private volatile long deleteTimeMillis;
    private volatile long serverTime;

    private CloseAccountHelper() {
    }

    public void initCloseAccountData(int status, long deleteTimeMillis, long serverTime) {
        this.deleteStatus = status;
        this.deleteTimeMillis = deleteTimeMillis;
        this.serverTime = serverTime;
    }

    public int getDeleteStatus() {
        return deleteStatus;
    }

    // whole days left of the calm period, by the server's clock, rounded up
    public int getRemainingDays() {
        long left = deleteTimeMillis - serverTime;
        // Ceiling division. For example, 1.5 days left is 129,600,000 ms, and (129,600,000 +
        // 86,399,999) / 86,400,000 = 2. Exactly zero or a past deadline gives 0.
        return left <= 0 ? 0 : (int) ((left + DAY_MILLIS - 1) / DAY_MILLIS);
    }

    // 冻结期：提示后回调游戏
    public static void handleCloseAccountInFrozenPeriod(final TPFSdkInfo loginInfo, final int loginType) {
        TipsActivity.setListener(new DefaultClickListener() {
            @Override
            public void onPositiveBtnClick() {
                LoginWrapSdk.onLoginCallbackGame(loginInfo, loginType);
            }
        });
        TipsUtils.closeAccountFrozenPeriod(TPFSdk.getInstance().getContext());
    }

    // 冷静期：继续登录，或撤销注销
    public static void handleCloseAccountInCalmPeriod(final TPFSdkInfo loginInfo, final int loginType) {
        TipsActivity.setListener(new DefaultClickListener() {
            @Override
            public void onPositiveBtnClick() {
                LoginWrapSdk.onLoginCallbackGame(loginInfo, loginType);
            }

            @Override
            public void onNegativeBtnClick() {
                // The negative button opens a second page whose own listener replaces this one,
                // and the login reaches the game from there.
                revokeConfirmDialog(true, loginInfo, loginType);
            }
        });
        TipsUtils.closeAccountCalmPeriod(TPFSdk.getInstance().getContext());
    }

    /**
     * Asks before revoking. From a login, the game gets the login once the revoke is answered or the
     * player cancelled; a failed revoke leaves the account in its calm period.
     */
    public static void revokeConfirmDialog(final boolean fromLogin, final TPFSdkInfo loginInfo, final int loginType) {
        TipsActivity.setListener(new DefaultClickListener() {
            @Override
            public void onPositiveBtnClick() {
                // The positive button sends the revoke request; the tips page finishes at once,
                // and the answer arrives later through this callback.
                TPFLogin.getInstance().revokeCloseAccount(new Callback() {
                    @Override
                    public void onResult(boolean success, TPFSdkInfo extra) {
                        TPFLog.d(TAG, "revokeCloseAccount success=" + success);
                        if (success) {
                            // Clearing to status 0 with zero times marks no pending close, so
                            // later checks of getDeleteStatus see none.
                            INSTANCE.initCloseAccountData(0, 0, 0);
                        }
                        Utils.showToast(LocaleUtils.localized(success ? "login_wrap_revoke_success" : "login_wrap_revoke_fail"));
                        // When fromLogin is false, the page was opened outside a login, so there
                        // is no login result to report.
                        if (fromLogin) {
                            LoginWrapSdk.onLoginCallbackGame(loginInfo, loginType);
                        }
                    }
                });
            }

            @Override
            public void onNegativeBtnClick() {
                if (fromLogin) {
                    LoginWrapSdk.onLoginCallbackGame(loginInfo, loginType);
                }
            }
        });
        TipsUtils.revokeConfirm(TPFSdk.getInstance().getContext());
    }
}
