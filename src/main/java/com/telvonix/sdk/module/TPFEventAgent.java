/*
 * Static gateway that turns SDK events into calls on EventReporter. init either reads an app key
 * from the SDK config or takes explicit ids, configures EventReporter and sets the shared mInit
 * flag. eventReport, gameEventReport and gameEventForwardReport do nothing until that flag is set.
 * The helper builders loginTrack, payTrack, payTrackForOldVersion and deeplinkTrack pack their
 * arguments into a TPFSdkInfo and route it through eventReport under a fixed event name, where
 * EventReporter can still drop it per event. The remaining methods pass straight through to
 * EventReporter without checking the flag.
 */
package com.telvonix.sdk.module;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.report.ReportConfig;
import com.telvonix.sdk.report.EventReporter;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.TPFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报接口
 * 游戏可以考虑把游戏事件转发到这里也上报。
 */
public class TPFEventAgent {

    private static final String TAG = "TPFEventAgent";
    /**
     * 是否初始化标志位
     */
    private static volatile boolean mInit = false;

    /**
     * 处理 deeplink 类型的事件
     * Only reported when the scheme starts with "syyx" and the host equals this app's package
     * name. Any other link, or one with no query string, sends nothing.
     */
    public static void deeplinkTrack() {
        // The launch intent comes from TPFSdk; with no intent, or no data URI on it, there is no
        // link to report.
        Intent intent = TPFSdk.getInstance().getLaunchIntent();
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (scheme != null && scheme.startsWith("syyx") && host != null) {
            String packageName = TPFSdk.getInstance().getContext().getPackageName();
            if (packageName.equals(host)) {
                String extra = uri.getQuery();
                if (!TextUtils.isEmpty(extra)) {
                    // The query string is sent unparsed; for example a matching link whose query
                    // is a=1&b=2 reports extra "a=1&b=2" under eventId tpf_3005.
                    TPFSdkInfo params = new TPFSdkInfo();
                    params.put("eventId", "tpf_3005");
                    params.put("eventType", "tpf_deeplink");
                    params.put("extra", extra);
                    // Sent through eventReport, so nothing goes out before init has succeeded or
                    // while user_event is disabled in EventReporter.
                    eventReport("user_event", params);
                }
            }
        }
    }

    public static void emitTrackEvent() {
        EventReporter.emitTrackEvent();
    }

    /**
     * Dispatches by event name behind two silent guards: first the init flag, then EventReporter's
     * own enable check for that name. Only ad, login_track, user_event and pay_track use params;
     * the other cases ignore it. Login and logout share one reporter call with a true or false
     * flag. An unknown name is only logged as a warning.
     */
    public static void eventReport(String event, TPFSdkInfo params) {
        if (!mInit) {
            return;
        }
        if (!EventReporter.isEventEnabled(event)) {
            return;
        }
        switch (event) {
            case "app_start":
                EventReporter.reportAppStart();
                break;
            case "login":
                EventReporter.reportLogin(true);
                break;
            case "logout":
                EventReporter.reportLogin(false);
                break;
            case "register":
                EventReporter.reportRegister();
                break;
            case "ad":
                EventReporter.reportAd(params);
                break;
            case "login_track":
                EventReporter.reportLoginTrack(params);
                break;
            case "user_event":
                EventReporter.reportUserEvent(params);
                break;
            case "pay_track":
                EventReporter.reportPayTrack(params);
                break;
            case "heart":
                EventReporter.reportHeart();
                break;
            default:
                TPFLog.w(TAG, "don't support event:" + event);
        }
    }

    public static void eventTrack(String eventId, String data) {
        EventReporter.eventTrack(eventId, data);
    }

    /**
     * Unlike eventTrack, this method and gameEventReport drop the call until init has run.
     */
    public static void gameEventForwardReport(String param) {
        if (mInit) {
            EventReporter.gameEventForwardReport(param);
        }
    }

    public static void gameEventReport(String eventType, String data) {
        if (mInit) {
            EventReporter.gameEventReport(eventType, data);
        }
    }

    public static String getOAID() {
        return EventReporter.getOAID();
    }

    /**
     * Maps the numeric pay type string to a channel name. Types 1, 2, 55 and 56 get fixed names. A
     * null or empty type becomes 0 and, like any other number, falls back to the SDK's PFID.
     */
    private static String getPayType(String type) {
        int payType = TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
        switch (payType) {
            case 2:
                return "alipay";
            case 1:
                return "wechat";
            case 55:
                return "alipay_qrcode";
            case 56:
                return "wechat_qrcode";
            default:
                return TPFSdk.getInstance().getPFID();
        }
    }

    /**
     * Synchronized, and a second call returns at once. If the config has no
     * tpf_event_report_app_key, the flag stays false, every guarded report keeps being dropped,
     * and a later call reads the config again.
     */
    public static synchronized void init() {
        if (mInit) {
            return;
        }
        String eventAppKey = TPFSdk.getInstance().getTpfConfig().getString("tpf_event_report_app_key");
        if (TextUtils.isEmpty(eventAppKey)) {
            return;
        }
        EventReporter.init(new ReportConfig.Builder()
                .setAppKey(eventAppKey)
                .build());
        // The flag is set only after EventReporter.init returns, so on this path guarded reports
        // see a configured reporter.
        mInit = true;
    }

    /**
     * Explicit-ids variant. Unlike init(), it is not synchronized, does not check the flag and
     * reconfigures EventReporter on every call, even after an earlier init.
     */
    public static void init(String appId, String appKey, int gameId, long channelId) {
        mInit = true;
        EventReporter.init(new ReportConfig.Builder()
                .setAppId(appId)
                .setAppKey(appKey)
                .setChannelId(channelId)
                .setGameId(gameId)
                .build());
    }

    /**
     * Builds a login_track record. type is fixed at 0 and the caller's type goes into track as a
     * string. Success is encoded as param2 "0" or "-1". extra carries TPFLogin.sLogId as read at
     * call time.
     */
    public static void loginTrack(int type, boolean isSuccess, String msg, int code, String extra, String error) {
        TPFSdkInfo params = new TPFSdkInfo();
        params.put("type", 0);
        params.put("track", Integer.toString(type));
        params.put("param1", extra);
        params.put("param2", isSuccess ? "0" : "-1");
        params.put("param3", msg);
        params.put("error", error);
        params.put("extra", TPFLogin.sLogId);
        params.put("extra2", code);
        eventReport("login_track", params);
    }

    /**
     * Both reporter calls run whether or not init has happened.
     */
    public static void onLogout() {
        EventReporter.onLogout();
        EventReporter.clearUserInfo();
    }

    /**
     * Reads order fields with defaults: OrderId "-1", Amount 0, BuyNum 1, and CpExtra and
     * JsonExtra empty; ProductId has no default. Amount is reported unchanged as cyAmount. payType
     * goes through getPayType, so type "2" logs its fixed name while an empty type logs the PFID.
     */
    public static void payTrack(String eventName, TPFSdkInfo reqParams, String errCode, String errMsg, String payType, boolean isSuccess) {
        TPFSdkInfo params = new TPFSdkInfo();
        String orderId = reqParams.getString("OrderId", "-1");
        int price = reqParams.getInt("Amount", 0);
        int goodsCount = reqParams.getInt("BuyNum", 1);
        String goodsId = reqParams.getString("ProductId");
        String extendParams = reqParams.getString("CpExtra", "");
        String jsonExtendParams = reqParams.getString("JsonExtra", "");
        params.put("track", eventName);
        params.put("orderId", orderId);
        params.put("acType", 0);
        params.put("payType", getPayType(payType));
        params.put("cyAmount", price);
        params.put("itemId", goodsId);
        params.put("itemAmount", goodsCount);
        params.put("result", isSuccess ? "success" : "fail");
        params.put("error", errMsg);
        params.put("errorCode", errCode);
        params.put("extra", extendParams);
        params.put("jsonExtra", jsonExtendParams);
        eventReport("pay_track", params);
    }

    /**
     * Legacy pay event, sent as user_event tpf_3000. The product id comes from the JSON in Extra
     * when Extra is non-empty, otherwise from ProductId. For example, Extra {"ProductId":"p1"}
     * gives str3 "p1". Extra that is not valid JSON leaves str3 empty and does not fall back to
     * ProductId.
     */
    public static void payTrackForOldVersion(String eventType, TPFSdkInfo params) {
        String orderId = params.getString("OrderId");
        String extra = params.getString("Extra");
        String productId = "";
        if (TextUtils.isEmpty(extra)) {
            productId = params.getString("ProductId");
        } else {
            try {
                productId = new JSONObject(extra).optString("ProductId");
            } catch (JSONException e) {
                // 解析失败时商品ID保持为空
            }
        }
        TPFSdkInfo eventParams = new TPFSdkInfo();
        eventParams.put("eventId", "tpf_3000");
        eventParams.put("eventType", eventType);
        eventParams.put("extra", params.getString("SdkErrCode"));
        eventParams.put("str1", params.getString("SdkErrMsg"));
        eventParams.put("str2", orderId);
        eventParams.put("str3", productId);
        eventReport("user_event", eventParams);
    }

    public static void setSdkEventData(String key, String value) {
        EventReporter.setSdkEventData(key, value);
    }
}
