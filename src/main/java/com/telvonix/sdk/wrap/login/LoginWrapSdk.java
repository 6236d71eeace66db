/*
 * Turns the login server's reply to a channel login into the result map handed to the game, and
 * keeps the session state that other login code reads. onChannelAuthSuccess parses the reply and,
 * by the meta errCode, runs handleCheckPass or handleCheckFail. These store ids and tokens in
 * TPFLogin and feed close-account, ban and minor data into helpers. onChannelAuthFail skips
 * parsing. Both paths end in onLoginCallback, which either passes the result to a helper flow or
 * delivers it through onLoginCallbackGame. closeAccount depends on the bearer token and delete
 * status stored during login, and onCloseAccount reports to the callback that closeAccount saved.
 */
package com.telvonix.sdk.wrap.login;

import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.listen.Callback;
import com.telvonix.sdk.module.TPFPlatform;
import com.telvonix.sdk.module.TPFPluginLogin;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.LocaleUtils;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.wrap.login.helper.BanAccountHelper;
import com.telvonix.sdk.wrap.login.helper.CloseAccountHelper;
import com.telvonix.sdk.wrap.login.helper.MinorHelper;
import com.telvonix.sdk.wrap.login.ui.CloseAccountProtocolActivity;
import com.telvonix.sdk.wrap.login.ui.TipsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWrapSdk {
    private static final String TAG = "TPF.Login.Wrap";

    // 当前账号处于注销冻结期
    public static final int LOGIN_CLOSE_ACCOUNT_FROZEN_PERIOD = 15016;

    // 账号已被封禁
    public static final int LOGIN_ACCOUNT_FORBIDDEN = 15102;



    public static LoginWrapSdk INSTANCE = new LoginWrapSdk();

    /**
     * volatile so the callback written by closeAccount is seen by whichever thread later calls
     * onCloseAccount.
     */
    private volatile Callback mDeleteAccountCallback;

    /**
     * Expects {"code":..,"msgContent":"<json text>"}, where msgContent holds meta.errCode,
     * meta.errMsg and data. The defaults above (-1, "fail", 5) survive if parsing fails, and a
     * callback is still delivered.
     */
    public void onChannelAuthSuccess(TPFSdkInfo sdkInfo, int loginType, String result) {
        int sdkErrCode = -1;
        String sdkErrMsg = "fail";
        TPFSdkInfo loginInfo = new TPFSdkInfo();
        // 5 is the general failure value, also used by convertErrCode's default and
        // onChannelAuthFail. handleCheckPass replaces it with 4 on success.
        int errCode = 5;
        try {
            JSONObject rootJson = new JSONObject(result);
            int code = rootJson.getInt("code");
            if (code == 0) {
                String msgContent = rootJson.getString("msgContent");
                // msgContent arrives as a string, so it is parsed a second time.
                JSONObject contentJson = new JSONObject(msgContent);
                JSONObject metaJson = contentJson.getJSONObject("meta");
                // A missing meta errCode becomes -1 and takes the failure branch.
                sdkErrCode = metaJson.optInt("errCode", -1);
                sdkErrMsg = metaJson.optString("errMsg");
                if (sdkErrCode == 0) {
                    // If handleCheckPass throws, errCode stays 5 while SdkErrCode is already 0,
                    // and onLoginCallback routes by SdkErrCode.
                    errCode = handleCheckPass(contentJson.getJSONObject("data"), loginInfo, sdkInfo);
                } else {
                    // For example, 15003 becomes 30003. 15016 and 15102 are not in
                    // convertErrCode's switch, so they give 5.
                    errCode = Utils.convertErrCode(sdkErrCode);
                    // 检测不通过
                    handleCheckFail(sdkErrCode, contentJson, loginInfo, sdkInfo);
                }
            } else {
                // A non-zero outer code is reported as the SDK error as it stands, and errCode
                // stays 5.
                sdkErrMsg = rootJson.getString("msg");
                sdkErrCode = code;
            }
        } catch (JSONException e) {
            // Parse errors are only logged; the result built so far is still sent below.
            TPFLog.e(TAG, "onChannelAuthSuccess exception:" + e.getMessage());
        }
        // The message may be a per-language JSON map; the localized text fills both ErrorMsg and
        // SdkErrMsg.
        sdkErrMsg = Utils.getLocaleMsg(sdkErrMsg);
        // channel平台登录成功
        loginInfo.put("channelAuth", true);
        loginInfo.put("ErrorCode", String.valueOf(errCode));
        loginInfo.put("ErrorMsg", sdkErrMsg);
        loginInfo.put("SdkErrCode", String.valueOf(sdkErrCode));
        loginInfo.put("SdkErrMsg", sdkErrMsg);
        // 登录回调
        onLoginCallback(loginInfo, loginType);
    }

    // 检测通过
    int handleCheckPass(JSONObject data, TPFSdkInfo loginInfo, TPFSdkInfo sdkInfo) throws JSONException {
        // Returns 5 if id or token is empty, before anything is stored. Otherwise it stores the
        // session data, builds Extra and returns 4.
        JSONObject serverData = data.getJSONObject("serverData");
        // 用户id和用户token
        String userId = serverData.getString("id");
        String token = serverData.getString("token");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return 5;
        }
        // These are set before the optional fields are read, so they stay set even if a later step
        // throws.
        TPFLogin.getInstance().setUserId(userId);
        TPFLogin.getInstance().setToken(token);
        // 保存BearerToken
        String bearerToken = serverData.optString("bearerToken");
        TPFLogin.getInstance().setBearerToken(bearerToken);
        // 保存注册时的adid
        String adid = serverData.optString("adid");
        TPFLogin.getInstance().setRegisterAdId(adid);
        // 第三方渠道登录数据
        String extension = serverData.optString("extension");

        // 返回给游戏的登录信息
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("UserId", userId);
        jsonObject.put("Token", token);
        // Extra always carries UserId, Token and ChannelId. Official fields and GameProxy are
        // added below when present.
        jsonObject.put("ChannelId", TPFSdk.getInstance().getChannelIDEx());

        // The extension is parsed as JSON here. An absent extension comes back from optString as
        // "" and counts as empty, so the fallbacks to sdkInfo apply.
        if (TPFSdk.getInstance().isOfficial()) {
            // 官方登录返回的信息
            getParamFromOfficialLoginData(extension, serverData, jsonObject, sdkInfo);
        }
        JSONObject proxyData = data.optJSONObject("proxyData");
        if (proxyData != null) {
            // 代理平台数据
            jsonObject.put("GameProxy", proxyData);
        }
        // 注销信息
        int deleteStatus = serverData.optInt("deleteStatus");
        long deleteTimeMillis = serverData.optLong("deleteTimeMillis");
        long serverTime = serverData.optLong("serverTime");

        // Close-account state is set here, before onLoginCallback reads getDeleteStatus. Missing
        // fields become 0.
        CloseAccountHelper.INSTANCE.initCloseAccountData(deleteStatus, deleteTimeMillis, serverTime);
        // 未成年信息
        boolean minorLoginEnabled = serverData.optBoolean("minorLoginEnabled", true);
        boolean allowLoginOnRealNameFailure = serverData.optBoolean("allowLoginOnRealNameFailure", false);
        String minorNotAllowedTips = serverData.optString("minorNotAllowedTips", "");
        // Absent fields default to minorLoginEnabled true, allowLoginOnRealNameFailure false and
        // empty tips. MinorHelper.minorNotAllowedLogin later decides whether checkRealName runs.
        MinorHelper.initMinorLoginInfo(minorLoginEnabled, allowLoginOnRealNameFailure, minorNotAllowedTips);
        loginInfo.put("Extra", jsonObject);
        // extension重新返回给游戏方
        loginInfo.put("SdkExtra", extension);
        // A missing newFlg gives false.
        loginInfo.put("NewAccount", serverData.optBoolean("newFlg"));
        return 4;
    }

    /**
     * Records close-account data and the bearer token for any failure whose reply holds
     * data.serverData. If either is missing, a JSONException goes back to onChannelAuthSuccess,
     * where errCode is already converted.
     */
    void handleCheckFail(int authErrCode, JSONObject errContent, TPFSdkInfo loginInfo, TPFSdkInfo sdkInfo) throws JSONException {
        JSONObject data = errContent.getJSONObject("data");
        JSONObject serverData = data.getJSONObject("serverData");
        JSONObject jsonObject = new JSONObject();
        // 注销信息
        int deleteStatus = serverData.optInt("deleteStatus");
        long deleteTimeMillis = serverData.optLong("deleteTimeMillis");
        long serverTime = serverData.optLong("serverTime");
        CloseAccountHelper.INSTANCE.initCloseAccountData(deleteStatus, deleteTimeMillis, serverTime);
        String bearerToken = serverData.optString("bearerToken");
        TPFLogin.getInstance().setBearerToken(bearerToken);
        // Only for these two codes is id read, and a missing id throws here.
        if (authErrCode == LOGIN_CLOSE_ACCOUNT_FROZEN_PERIOD || authErrCode == LOGIN_ACCOUNT_FORBIDDEN) {
            // 账号处于注销冻结期或已被封禁，仍保存用户id
            String userId = serverData.getString("id");
            TPFLogin.getInstance().setUserId(userId);
        }

        // On ban, the official channel's Account, TokenL and Id come only from sdkInfo, not from
        // the server reply.
        if (authErrCode == LOGIN_ACCOUNT_FORBIDDEN) {
            if (TPFSdk.getInstance().isOfficial()) {
                // 官方登录返回的信息
                String account = sdkInfo.getString("account");
                TPFLog.d(TAG, "account=" + account);
                jsonObject.put("Account", account);
                String tokenL = sdkInfo.getString("tokenL");
                TPFLog.d(TAG, "tokenL present=" + !TextUtils.isEmpty(tokenL));
                jsonObject.put("TokenL", tokenL);
                String id = sdkInfo.getString("id");
                TPFLog.d(TAG, "id=" + id);
                jsonObject.put("Id", id);
            }

            // A missing endTime is 0. reason is required; without it the method throws before any
            // ban data is set.
            long endTime = serverData.optLong("endTime");
            String reason = serverData.getString("reason");
            try {
                // 封停原因 {"lockType":..,"lockReason":..}
                JSONObject reasonJson = new JSONObject(reason);
                int lockType = reasonJson.optInt("lockType");
                String lockReason = reasonJson.optString("lockReason");
                BanAccountHelper.initBanAccountData(lockType, lockReason, endTime);
            } catch (Exception e) {
                TPFLog.e(TAG, "handleCheckFail exception:" + e.getMessage());
                // 解析失败时直接使用原始封停原因
                BanAccountHelper.initBanAccountData(0, reason, endTime);
            }
        }
        // Extra is an empty object unless the code is a ban on the official channel.
        loginInfo.put("Extra", jsonObject);
    }

    /**
     * A non-empty extension that is not valid JSON throws here. handleCheckPass then stops after
     * the credentials are stored, leaving errCode at 5.
     */
    private void getParamFromOfficialLoginData(String extension, JSONObject serverData, JSONObject jsonObject, TPFSdkInfo sdkInfo) throws JSONException {
        JSONObject extensionJson = TextUtils.isEmpty(extension) ? new JSONObject() : new JSONObject(extension);
        jsonObject.put("AntiAddiction", serverData.optBoolean("antiAddiction"));
        jsonObject.put("ShowPannelFirstTime", serverData.optBoolean("showPannelFirstTime"));
        jsonObject.put("Mock", serverData.optBoolean("mock"));
        jsonObject.put("OverS", serverData.optInt("overS"));
        // status defaults to 3; the other flags default to false, 0 or "".
        jsonObject.put("Status", serverData.optInt("status", 3));
        jsonObject.put("ActivateCodeSwitch", serverData.optBoolean("activationCode"));
        jsonObject.put("ChargeBindPhone", serverData.optBoolean("chargeShouldBindingPhone"));
        jsonObject.put("IdCard", serverData.optString("idCard"));
        jsonObject.put("RealName", serverData.optString("realName"));
        // Each of account, tokenL and id prefers the extension's value and falls back to sdkInfo
        // when it is empty. For example, {"account":"a"} gives Account "a", with TokenL and Id
        // taken from sdkInfo.
        String account = extensionJson.optString("account");
        if (TextUtils.isEmpty(account)) {
            account = sdkInfo.getString("account");
        }
        TPFLog.d(TAG, "account=" + account);
        jsonObject.put("Account", account);
        String tokenL = extensionJson.optString("tokenL");
        if (TextUtils.isEmpty(tokenL)) {
            tokenL = sdkInfo.getString("tokenL");
        }
        // Only whether tokenL is present is logged, not its value.
        TPFLog.d(TAG, "tokenL present=" + !TextUtils.isEmpty(tokenL));
        jsonObject.put("TokenL", tokenL);
        String id = extensionJson.optString("id");
        if (TextUtils.isEmpty(id)) {
            id = sdkInfo.getString("id");
        }
        TPFLog.d(TAG, "id=" + id);
        jsonObject.put("Id", id);
    }

    // channel登录失败
    public void onChannelAuthFail(int loginType, int sdkErrCode, String sdkErrMsg) {
        // There is no server reply, so ErrorCode is fixed at "5" and the message is not localized.
        // If the caller's code is 15016 or 15102, onLoginCallback still routes it to the matching
        // helper.
        TPFSdkInfo loginInfo = new TPFSdkInfo();
        // channel登录失败
        loginInfo.put("channelAuth", true);
        loginInfo.put("ErrorCode", "5");
        loginInfo.put("ErrorMsg", sdkErrMsg);
        loginInfo.put("SdkErrCode", String.valueOf(sdkErrCode));
        loginInfo.put("SdkErrMsg", sdkErrMsg);
        // 登录回调
        onLoginCallback(loginInfo, loginType);
    }

    private void onLoginCallback(TPFSdkInfo loginInfo, int loginType) {
        TPFLog.d(TAG, "loginCallback: ErrorCode=" + loginInfo.getString("ErrorCode")
                + ", SdkErrCode=" + loginInfo.getString("SdkErrCode"));
        // Order matters and the first match wins: frozen and ban by code first, then the calm
        // period (deleteStatus 2), then the minor check. The last two run only when SdkErrCode is
        // 0.
        int sdkErrCode = loginInfo.getInt("SdkErrCode");
        if (LOGIN_CLOSE_ACCOUNT_FROZEN_PERIOD == sdkErrCode) {
            CloseAccountHelper.handleCloseAccountInFrozenPeriod(loginInfo, loginType);
        } else if (LOGIN_ACCOUNT_FORBIDDEN == sdkErrCode) {
            BanAccountHelper.handleBanAccount(loginInfo, loginType);
        } else if (sdkErrCode == 0 && 2 == CloseAccountHelper.INSTANCE.getDeleteStatus()) {
            CloseAccountHelper.handleCloseAccountInCalmPeriod(loginInfo, loginType);
        } else if (sdkErrCode == 0 && MinorHelper.minorNotAllowedLogin()) {
            MinorHelper.checkRealName(loginInfo, loginType);
        } else {
            onLoginCallbackGame(loginInfo, loginType);
        }
    }

    /**
     * loginType -1 goes to TPFUser, 0, 1 and 4 go to TPFPluginLogin, and any other value goes to
     * TPFPlatform. It is public and static so helpers can finish a login after their own UI.
     */
    public static void onLoginCallbackGame(TPFSdkInfo loginInfo, int loginType) {
        if (loginType == -1) {
            // 用户自己调用
            TPFUser.getInstance().loginCallback(loginInfo);
        } else if (loginType != 0 && loginType != 1 && loginType != 4) {
            //调用TPFPlatform
            TPFPlatform.getInstance().loginCallback(loginType, loginInfo);
        } else {
            //调用TPFPluginLogin
            TPFPluginLogin.getInstance().loginCallback(loginInfo, loginType);
        }
    }

    /**
     * 注销账号
     */
    public void closeAccount(boolean hasProtocol, Callback callback) {
        // The callback is stored before the check below, so even an early return replaces the
        // previous one.
        mDeleteAccountCallback = callback;
        // An empty bearer token means no login reply has set one. A toast is shown and the
        // callback is not called.
        if (TextUtils.isEmpty(TPFLogin.getInstance().getBearerToken())) {
            Utils.showToast(LocaleUtils.localized("login_wrap_login_first"));
            return;
        }
        // 账号注销状态：0、1 进入注销协议页，2 冷静期，3 冻结期
        int deleteStatus = CloseAccountHelper.INSTANCE.getDeleteStatus();
        // Values other than 0 to 3 do nothing.
        if (deleteStatus == 0 || deleteStatus == 1) {
            CloseAccountProtocolActivity.startActivity(TPFSdk.getInstance().getContext(), hasProtocol);
        } else if (deleteStatus == 2) {
            // 冷静期
            TipsActivity.setListener(new DefaultClickListener() {
                @Override
                public void onNegativeBtnClick() {
                    CloseAccountHelper.revokeConfirmDialog(false, null, -1);
                }
            });
            TipsUtils.closeAccountCalmPeriod(TPFSdk.getInstance().getContext());
        } else if (deleteStatus == 3) {
            // 冻结期
            TipsActivity.setListener(null);
            // The listener was set to null just above, so a calm-period handler from an earlier
            // call does not stay attached to the frozen-period tips.
            TipsUtils.closeAccountFrozenPeriod(TPFSdk.getInstance().getContext());
        }
    }

    /**
     * With a callback, reports suc and the logout flag and leaves logging out to the caller.
     * Without one, it logs out only when both are true. The callback is not cleared, so later
     * calls reuse it.
     */
    public void onCloseAccount(boolean suc, boolean logout) {
        if (mDeleteAccountCallback != null) {
            TPFSdkInfo extra = new TPFSdkInfo();
            extra.put("logout", logout);
            mDeleteAccountCallback.onResult(suc, extra);
        } else if (suc && logout) {
            TPFUser.getInstance().logout();
        }
    }
}
