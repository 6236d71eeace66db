/*
 * Builds the localized message and button labels for each login tips page and opens TipsActivity
 * with them; a null negative label gives a one-button page. Callers set TipsActivity's listener
 * before calling these, since the page itself only carries text.
 */
package com.telvonix.sdk.wrap.login;

import android.app.Activity;

import com.telvonix.sdk.util.LocaleUtils;
import com.telvonix.sdk.wrap.login.helper.CloseAccountHelper;
import com.telvonix.sdk.wrap.login.ui.TipsActivity;

/**
 * Opens the login wrap's tips pages; the buttons go to the listener set on TipsActivity.
 */
public class TipsUtils {

    private TipsUtils() {
    }

    // 注销冷静期：继续，或撤销注销（取消按钮，如 LoginWrapSdk.closeAccount 所用）
    public static void closeAccountCalmPeriod(Activity activity) {
        // The localized text is a format pattern filled with the remaining day count from
        // CloseAccountHelper. If the resource is missing, the key itself comes back, has no
        // placeholder, and the count is silently dropped.
        String msg = String.format(LocaleUtils.localized("login_wrap_calm_period_tips"),
                CloseAccountHelper.INSTANCE.getRemainingDays());
        TipsActivity.start(activity, msg, LocaleUtils.localized("login_wrap_continue"),
                LocaleUtils.localized("login_wrap_revoke"));
    }

    // 注销冻结期
    public static void closeAccountFrozenPeriod(Activity activity) {
        TipsActivity.start(activity, LocaleUtils.localized("login_wrap_frozen_period_tips"),
                LocaleUtils.localized("login_wrap_ok"), null);
    }

    // 封号提示
    public static void banAccount(Activity activity, String reason, String endTime) {
        // The reason and then the end time fill the pattern, in that order.
        String msg = String.format(LocaleUtils.localized("login_wrap_ban_tips"), reason, endTime);
        TipsActivity.start(activity, msg, LocaleUtils.localized("login_wrap_ok"), null);
    }

    // 未成年人不可登录提示；服务器未给提示时用默认文字
    public static void minorTips(Activity activity, String tips) {
        // Null or empty server tips fall back to the localized default text.
        String msg = tips == null || tips.isEmpty() ? LocaleUtils.localized("login_wrap_minor_tips") : tips;
        TipsActivity.start(activity, msg, LocaleUtils.localized("login_wrap_ok"), null);
    }

    // 撤销注销确认
    public static void revokeConfirm(Activity activity) {
        TipsActivity.start(activity, LocaleUtils.localized("login_wrap_revoke_confirm"),
                LocaleUtils.localized("login_wrap_ok"), LocaleUtils.localized("login_wrap_cancel"));
    }
}
