/*
 * Builds JSON bodies for the login server from the caller's request plus appId and channelId,
 * posts them with HttpRequest, and moves each answer to the main thread through
 * TPFSdk.runOnMainThread. From there channelAuth answers go to LoginWrapSdk, checkRealName answers
 * go to the game through TPFSdk.onRealNameVerify, and account answers go to a Callback. The user
 * id and bearer token are set from outside and read when a body is built. parseReply reduces the
 * real-name and account replies to SdkErrCode and SdkErrMsg plus the data fields.
 */
package com.telvonix.sdk.net.login;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.listen.Callback;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.net.request.HttpRequest;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.wrap.login.LoginWrapSdk;
import com.telvonix.sdk.wrap.login.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The login server's calls: channel auth, real-name check, close account and its revoke. Results
 * come back on the main thread.
 */
public class TPFLogin {
    private static final String TAG = "TPF.Login";

    // a new id per channelAuth, carried by the login track events
    public static String sLogId;

    private static volatile TPFLogin instance;

    /**
     * volatile so a value set on one thread is seen by whichever thread next builds a request; a
     * request already sent keeps the value it was built with.
     */
    private volatile String userId;
    private volatile String token;
    private volatile String bearerToken;
    private volatile String registerAdId;

    private TPFLogin() {
    }

    public static TPFLogin getInstance() {
        if (instance == null) {
            synchronized (TPFLogin.class) {
                if (instance == null) {
                    instance = new TPFLogin();
                }
            }
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public void setRegisterAdId(String registerAdId) {
        this.registerAdId = registerAdId;
    }

    /**
     * Sends the channel's login detail to the server; the answer goes to LoginWrapSdk.
     */
    public void channelAuth(final String request) {
        channelAuth(request, -1);
    }

    /**
     * As channelAuth(request), for a login of loginType: -1 the channel's, 0 one-key, 1 TapTap,
     * 4 HYKB, else a TPFPlatform id; the answer goes back to that login.
     */
    public void channelAuth(final String request, final int loginType) {
        // Set before the request goes out; a second channelAuth sent before the first answers
        // replaces the id for both.
        sLogId = UUID.randomUUID().toString();
        TPFSdkInfo body = baseBody(request);
        body.put("udid", TPFDevice.getUniqueDeviceId(true));
        // The host comes from TPFUrl.Host, so TPFUtil.applyConfig has to have run before this
        // call.
        new HttpRequest(TPFUrl.Host.TPF_LOGIN_AUTH + "/login/channelAuth", body.toJson(), new TPFHttpCallback() {
            @Override
            public void onSuccess(final String result) {
                TPFSdk.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller's request text is parsed again here, so LoginWrapSdk gets the
                        // caller's fields without appId, channelId or udid, along with the raw
                        // server text.
                        LoginWrapSdk.INSTANCE.onChannelAuthSuccess(new TPFSdkInfo(request), loginType, result);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String message) {
                TPFLog.e(TAG, "channelAuth failed: " + code + " " + message);
                TPFSdk.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginWrapSdk.INSTANCE.onChannelAuthFail(loginType, code, message);
                    }
                });
            }
        }).post();
    }

    /**
     * The server's answer goes to the game as OnRealNameVerifyResult.
     */
    public void checkRealName(TPFSdkInfo request) {
        // Copying through toJson builds a new bag, so the fields added here do not change the
        // caller's request.
        TPFSdkInfo body = baseBody(request.toJson());
        // userId is whatever setUserId last stored; a null value adds no key.
        body.put("userId", userId);
        new HttpRequest(TPFUrl.Host.TPF_LOGIN_AUTH + "/login/checkRealName", body.toJson(), new TPFHttpCallback() {
            @Override
            public void onSuccess(String result) {
                final TPFSdkInfo reply = parseReply(result);
                TPFSdk.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole parsed reply goes along as info, so sendResult adds ErrorCode
                        // and ErrorMsg beside its SdkErrCode and data fields.
                        TPFSdk.getInstance().onRealNameVerify(reply.getInt("SdkErrCode", -1),
                                reply.getString("SdkErrMsg"), reply);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String message) {
                TPFSdk.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TPFSdk.getInstance().onRealNameVerify(code, message, null);
                    }
                });
            }
        }).post();
    }

    public void closeAccount(Callback callback) {
        accountRequest("/login/closeAccount", callback);
    }

    public void revokeCloseAccount(Callback callback) {
        accountRequest("/login/revokeCloseAccount", callback);
    }

    // a call for the bearer token's account: success when the server's errCode is 0
    private void accountRequest(final String path, final Callback callback) {
        // No caller fields here: the body holds only appId, channelId and userId.
        TPFSdkInfo body = baseBody(null);
        body.put("userId", userId);
        new HttpRequest(TPFUrl.Host.TPF_LOGIN_AUTH + path, body.toJson(), bearerToken, new TPFHttpCallback() {
            @Override
            public void onSuccess(String result) {
                final TPFSdkInfo reply = parseReply(result);
                TPFLog.d(TAG, path + ": " + reply);
                TPFSdk.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success only when the meta errCode is exactly 0; for example a top code
                        // of 1001 or an unreadable reply gives SdkErrCode 1001 or -1 and so false.
                        callback.onResult(reply.getInt("SdkErrCode", -1) == 0, reply);
                    }
                });
            }

            @Override
            public void onFailure(final int code, final String message) {
                TPFLog.e(TAG, path + " failed: " + code + " " + message);
                // Built in the same shape as parseReply's result, so callbacks can read SdkErrCode
                // and SdkErrMsg either way.
                final TPFSdkInfo reply = new TPFSdkInfo();
                reply.put("SdkErrCode", code);
                reply.put("SdkErrMsg", message);
                TPFSdk.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false, reply);
                    }
                });
            }
        }).post();
    }

    private static TPFSdkInfo baseBody(String json) {
        // A null json gives an empty bag; appId is 0 when the config lacks it, and a null
        // channelId adds no key.
        TPFSdkInfo body = new TPFSdkInfo(json);
        body.put("appId", TPFSdk.getInstance().getAppID());
        body.put("channelId", TPFSdk.getInstance().getChannelIDEx());
        return body;
    }

    /**
     * The reply's data fields plus SdkErrCode and SdkErrMsg (in the game's language) from its
     * meta; SdkErrCode is the top code when that is not 0, -1 when the reply can't be read.
     */
    private static TPFSdkInfo parseReply(String result) {
        TPFSdkInfo reply = new TPFSdkInfo();
        try {
            JSONObject root = new JSONObject(result);
            int code = root.getInt("code");
            // Example: {"code":1001,"msg":"busy"} yields SdkErrCode 1001 and SdkErrMsg "busy"
            // without reading msgContent.
            if (code != 0) {
                reply.put("SdkErrCode", code);
                reply.put("SdkErrMsg", root.optString("msg"));
                return reply;
            }
            // msgContent holds JSON as a string, so it is parsed a second time; if the key is
            // missing an exception is thrown and the catch handles it.
            JSONObject content = new JSONObject(root.getString("msgContent"));
            JSONObject data = content.optJSONObject("data");
            if (data != null) {
                // The data fields replace the empty bag and sit beside SdkErrCode and SdkErrMsg,
                // so a data key with either of those names is overwritten.
                reply = new TPFSdkInfo(data.toString());
            }
            // If meta is missing the catch runs after data was already copied, so the reply keeps
            // the data fields but gets -1 and "bad reply".
            JSONObject meta = content.getJSONObject("meta");
            // A meta without errCode gives -1, which the account calls treat as failure.
            reply.put("SdkErrCode", meta.optInt("errCode", -1));
            reply.put("SdkErrMsg", Utils.getLocaleMsg(meta.optString("errMsg")));
        } catch (JSONException e) {
            TPFLog.e(TAG, "bad reply: " + result);
            reply.put("SdkErrCode", -1);
            reply.put("SdkErrMsg", "bad reply");
        }
        return reply;
    }
}
