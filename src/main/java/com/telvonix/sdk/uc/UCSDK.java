/*
 * Bridges the UC game SDK to TPFSdk: UC is initialized once the user agrees to the protocol, one
 * event receiver turns each UC callback into a TPFSdk result call, and login, logout, exit, pay
 * and anti-addiction requests are forwarded. Login goes login(), UC login, onLoginSucc, then
 * channelAuth sends the sid to the server, whose answer arrives at loginCallback. initState and
 * loginAfterInit hold back a login made before init reports. State passed between steps is sid,
 * the last order's orderId, productId and amount, and prePayInfo.
 */
package com.telvonix.sdk.uc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.listen.TPFDefaultActivityListener;
import com.telvonix.sdk.listen.TPFDefaultAgreeProtocolListener;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.TPFLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义UC SDK所有回调，并实现相应接口封装
 */
class UCSDK {

    private static final String TAG = "TPF_UC";

    /**
     * Volatile so the double-checked locking in getInstance does not hand out a partly built
     * object.
     */
    private static volatile UCSDK instance;

    /**
     * Init states: NOT_INIT until UC reports, then INIT_SUCCESS or INIT_FAIL as set by the
     * receiver's init handlers.
     */
    private static final int NOT_INIT = 0;

    private static final int INIT_SUCCESS = 1;

    private static final int INIT_FAIL = 2;


    /**
     * Volatile because the receiver writes it and login() reads it, possibly on different threads.
     */
    private volatile int initState = NOT_INIT;
    /**
     * Set when login() is called before init; the first init callback clears it and replays
     * login().
     */
    private volatile boolean loginAfterInit;

    // 预支付信息
    private String prePayInfo;

    /**
     * Null until the first login success, emptied on logout, and sent by queryAntiAddiction.
     */
    private String sid;

    /**
     * Overwritten by each getPayParam call, even one that then returns null, so the pay callbacks
     * report the most recent order.
     */
    private String orderId;
    private String productId;
    private Integer amount;

    // 登录时需标记 mapped 的应用 AppID
    private static final int YQQS_APP_ID = 1000003;

    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            TPFLog.d(TAG, "UC回调通知SDK初始化成功");
            initState = INIT_SUCCESS;
            if (loginAfterInit) {
                loginAfterInit = false;
                login();
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            TPFLog.e(TAG, "UC回调通知SDK初始化失败：" + msg);
            initState = INIT_FAIL;
            if (loginAfterInit) {
                // A deferred login gets the init failure, as login() gives it.
                loginAfterInit = false;
                login();
            }
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            TPFLog.d(TAG, "onLoginSucc");
            // UCSDK.this is needed because the parameter shadows the field.
            UCSDK.this.sid = sid;
            channelAuth(sid);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            TPFLog.e(TAG, "onLoginFailed: " + msg);
            TPFSdkInfo bundle = new TPFSdkInfo();
            bundle.put("SdkErrCode", "-1");
            bundle.put("SdkErrMsg", msg);

            TPFSdk.getInstance().onLoginResult(5, msg, bundle);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc(String msg) {
            TPFLog.d(TAG, "onLogoutSucc: " + msg);
            sid = "";
            TPFSdk.getInstance().onLogoutResult(8, msg, new TPFSdkInfo());
        }

        @Subscribe(event = 14)
        private void onLogoutFailed(String msg) {
            TPFLog.e(TAG, "onLogoutFailed: " + msg);
            TPFSdk.getInstance().onLogoutResult(9, msg, new TPFSdkInfo());
        }

        @Subscribe(event = 7)
        private void onPaySuccess(Bundle bundle) {
            TPFLog.i(TAG, "onPaySuccess=" + bundle.toString());
            bundle.putString("result", "00");
            TPFSdkInfo payInfo = new TPFSdkInfo();
            payInfo.put("OrderId", orderId);
            payInfo.put("ProductId", productId);
            // Amount is sent as a string of the stored Integer, e.g. 600 gives "600".
            payInfo.put("Amount", "" + amount);
            TPFSdk.getInstance().onPayResult(10, "success", payInfo);
        }

        @Subscribe(event = 8)
        private void onPayFailed(String msg) {
            TPFLog.w(TAG, "onPayFailed=" + msg);
            TPFSdkInfo payInfo = new TPFSdkInfo();
            payInfo.put("OrderId", orderId);
            payInfo.put("SdkErrMsg", msg);
            payInfo.put("SdkErrCode", -1);
            // Failure reports 11; success reports 10.
            TPFSdk.getInstance().onPayResult(11, "fail", payInfo);
        }

        @Subscribe(event = 15)
        private void onExitSucc(String msg) {
            TPFLog.d(TAG, "onExitSucc: " + msg);
            TPFSdk.getInstance().onExitResult(33, msg, new TPFSdkInfo());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            TPFLog.d(TAG, "ON_EXIT_CANCEL：" + msg);
            TPFSdk.getInstance().onExitResult(34, msg, new TPFSdkInfo());
        }

        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String msg) {
            // Reported as a logout with code 8 and no info, the same code onLogoutSucc uses, but
            // sid is left as it was.
            TPFSdk.getInstance().onLogoutResult(8, "success", null);
        }
    };

    private UCSDK() {
    }

    static UCSDK getInstance() {
        if (instance == null) {
            synchronized (UCSDK.class) {
                if (instance == null) {
                    instance = new UCSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Init runs at once if the protocol is already accepted, otherwise from the onAgree callback;
     * the activity listener is set in both cases.
     */
    void onActivityCreate() {
        if (TPFSdk.getInstance().isAgreeProtocol()) {
            ucSdkInit();
        } else {
            TPFSdk.getInstance().setAgreeProtocolListener(new TPFDefaultAgreeProtocolListener() {
                @Override
                public void onAgree() {
                    ucSdkInit();
                }
            });
        }
        TPFSdk.getInstance().setActivityListener(new TPFDefaultActivityListener() {
            @Override
            public void onCreate() {
                // 以 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动时关闭当前Activity
                Activity activity = TPFSdk.getInstance().getContext();
                // Bit test: true whenever the launching intent carries
                // FLAG_ACTIVITY_BROUGHT_TO_FRONT, whatever other flags it has.
                if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    TPFLog.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
                    activity.finish();
                }
            }

            @Override
            public void onDestroy() {
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
            }
        });
    }

    private void ucSdkInit() {
        try {
            // Registered before initSdk so the init result events reach the receiver.
            UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

            Activity activity = TPFSdk.getInstance().getContext();
            String pullUpInfo = getPullUpInfo(activity.getIntent());

            String ucGameIdStr = TPFSdk.getInstance().getTpfSdkConfigParam("UC_GameId");

            String orientationStr = TPFSdk.getInstance().getTpfSdkConfigParam("tpf_orientation");

            ParamInfo gameParamInfo = new ParamInfo();
            // A missing or non-numeric UC_GameId makes parseInt throw; the catch below only prints
            // it and initState keeps its current value.
            gameParamInfo.setGameId(Integer.parseInt(ucGameIdStr));
            if ("landscape".equals(orientationStr)) {
                gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
            } else {
                gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
            }
            SDKParams params = new SDKParams();
            params.put("gameParams", gameParamInfo);
            params.put("pullup_info", pullUpInfo);
            // 关闭调试模式
            params.put("debugMode", false);
            params.put("game_had_request_permission", true);
            UCGameSdk.defaultSdk().initSdk(activity, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the intent's data URI string and falls back to the "data" extra when that is empty;
     * a null intent gives null.
     */
    private String getPullUpInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        String pullUpInfo = intent.getDataString();
        if (!TextUtils.isEmpty(pullUpInfo)) return pullUpInfo;
        return intent.getStringExtra("data");
    }

    /**
     * 支付接口
     */
    void pay(TPFSdkInfo payInfo) {
        // The outcome reaches TPFSdk either here, code -4 for a missing amount and 11 for an
        // exception, or later through the receiver's pay handlers.
        try {
            SDKParams params = getPayParam(payInfo);
            if (params == null) {
                TPFSdk.getInstance().onPayResult(-4, "pay param error", null);
                return;
            }
            UCGameSdk.defaultSdk().pay(TPFSdk.getInstance().getContext(), params);
        } catch (Exception e) {
            TPFSdk.getInstance().onPayResult(11, "pay failed with exception: " + e, null);
        }
    }

    /**
     * @param payInfo 支付信息，Extra 中的 JSON 字段会合并进来
     * @return UC 支付参数，金额缺失时返回 null
     */
    private SDKParams getPayParam(TPFSdkInfo payInfo) {
        TPFLog.d(TAG, "getPayParam:" + payInfo.toString());
        String extra = "";
        try {
            // Each key of the Extra JSON is copied into payInfo as a string, replacing a key of
            // the same name, so Extra {"Amount":600} sets Amount to "600"; if the Extra text does
            // not parse, payInfo keeps its own values.
            if (payInfo.contains("Extra") && (extra = payInfo.getString("Extra")) != null && extra.length() > 0) {
                JSONObject jsonObject = new JSONObject(extra);
                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    payInfo.put(key, String.valueOf(jsonObject.get(key)));
                }
            }
            TPFLog.d(TAG, "支付参数解析：" + payInfo.toJson());
        } catch (JSONException e) {
            TPFLog.e(TAG, "Extra转JSON异常：" + extra);
        }

        SDKParams payParams = new SDKParams();
        // 购买金额
        amount = payInfo.getInt("Amount");
        orderId = payInfo.getString("OrderId");
        productId = payInfo.getString("ProductId");

        if (amount == null) {
            TPFLog.w(TAG, "amount == null");
            return null;
        }

        // Amount is in hundredths, so 600 becomes "6.00", with a point in every locale.
        float amountRmb = amount / 100f;

        String formatAmount = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amountRmb);

        payParams.put("app_name", TPFSdk.getInstance().getTpfSdkConfigParam("tpf_app_name"));
        payParams.put("order_amount", formatAmount);
        payParams.put("product_name", payInfo.getString("ProductDesc"));
        payParams.put("notify_url", payInfo.getString("NotifyUrl"));
        payParams.put("cp_order_id", orderId);
        return payParams;

    }

    /**
     * Returns true at once; whether the user exited or cancelled arrives later at onExitSucc or
     * onExitCanceled, with codes 33 and 34.
     */
    boolean exit() {
        try {
            UCGameSdk.defaultSdk().exit(TPFSdk.getInstance().getContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true regardless of outcome, which arrives at onLogoutSucc or onLogoutFailed.
     */
    boolean logout() {
        try {
            TPFLog.d(TAG, "logout");
            UCGameSdk.defaultSdk().logout(TPFSdk.getInstance().getContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    boolean login() {
        // 未初始化完毕延时调用
        if (initState == NOT_INIT) {
            TPFLog.d(TAG, "not init");
            loginAfterInit = true;
            return true;
        }

        // Reports failure right away and restarts init; loginAfterInit is not set, so the login is
        // not replayed when this new init finishes.
        if (INIT_FAIL == initState) {
            TPFSdk.getInstance().onLoginResult(5, "init fail", null);
            ucSdkInit();
            return true;
        }

        try {
            UCGameSdk.defaultSdk().login(TPFSdk.getInstance().getContext(), null);
        } catch (AliNotInitException | AliLackActivityException e) {
            e.printStackTrace();
            TPFSdk.getInstance().onLoginResult(5, e.getMessage(), null);
        }
        return true;
    }

    /**
     * Builds {"SdkToken":sid,"sid":sid} plus "mapped":true for app id YQQS_APP_ID, nests it as a
     * string under SdkLoginDetail and hands the result to TPFLogin for server checking.
     */
    private void channelAuth(String sid) {
        JSONObject sdkLoginDetail = new JSONObject();
        try {
            sdkLoginDetail.put("SdkToken", sid);
            sdkLoginDetail.put("sid", sid);

            if (TPFSdk.getInstance().getAppID() == YQQS_APP_ID) {
                sdkLoginDetail.put("mapped", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TPFSdkInfo request = new TPFSdkInfo();
        request.put("SdkLoginDetail", sdkLoginDetail.toString());
        TPFLogin.getInstance().channelAuth(request.toString());
    }

    void loginCallback(TPFSdkInfo params) {
        TPFLog.d(TAG, params.toString());
        // ErrorCode 4 counts as success; any other value is reported as code 5 with a token-check
        // failure message.
        if (params.getInt("ErrorCode") == 4) {
            // Stored before addExtraLoginDetail runs because that method parses prePayInfo.
            prePayInfo = params.getString("SdkExtra");

            addExtraLoginDetail(params);
            TPFSdk.getInstance().onLoginResult(4, "success", params);
        } else {
            TPFSdk.getInstance().onLoginResult(5, "token校验失败", params);
        }
    }

    /**
     * Adds an SdkLoginDetail object with the two uid fields of prePayInfo to the JSON returned by
     * params.getJson("Extra"); a missing m4399Uid becomes an empty string, while a missing ucUid
     * throws and nothing is added.
     */
    private void addExtraLoginDetail(TPFSdkInfo params) {
        JSONObject sdkLoginDetail = params.getJson("Extra");

        try {
            JSONObject jsonObject = new JSONObject(prePayInfo);
            String m4399Uid = jsonObject.optString("m4399Uid");
            // UC账号 uid
            String ucUid = jsonObject.getString("ucUid");
            JSONObject detail = new JSONObject();
            detail.put("m4399Uid", m4399Uid);
            detail.put("ucUid", ucUid);
            sdkLoginDetail.put("SdkLoginDetail", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Last SdkExtra stored by a successful loginCallback; null before that.
     */
    String getPrePayInfo() {
        return prePayInfo;
    }

    /**
     * Sends {"sid":sid} as the request's extra; before any login sid is null and org.json's put
     * drops the key, giving {}, while after logout it gives {"sid":""}.
     */
    boolean queryAntiAddiction(TPFSdkInfo request) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("sid", sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.put("extra", extra.toString());
        TPFLogin.getInstance().checkRealName(request);
        return true;
    }
}
