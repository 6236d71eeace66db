/*
 * Builds event records and posts each one as its own request through HttpRequest. init stores a
 * ReportConfig. record combines that config with TPFSdk ids, device ids, the current userId and
 * the setSdkEventData fields; it returns null before init, and post then drops the event. Most
 * report methods post at once with the current time, while eventTrack queues records with their
 * own time until emitTrackEvent drains the queue. Results are only logged, so a failed post is not
 * retried. All state is static: config and userId are volatile, sdkEventData is concurrent, and
 * trackQueue is guarded by its own lock.
 */
package com.telvonix.sdk.report;

import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.net.request.HttpRequest;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posts event records to TPF_LOGIN_AUTH + "/event/report", one record per request:
 * {event, appKey, appId, gameId, channelId, udid, oaid, userId, time, data} plus the fields of
 * setSdkEventData. Nothing is posted before init.
 */
public class EventReporter {
    private static final String TAG = "TPF.Report";
    private static final String PATH = "/event/report";

    /**
     * Null until init; record reads it once into a local so one record never mixes two configs.
     */
    private static volatile ReportConfig config;
    /**
     * reportLogin(false) leaves it set, so the logout record still carries the user; only
     * clearUserInfo empties it.
     */
    private static volatile String userId;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why setSdkEventData filters them.
     */
    private static final Map<String, String> sdkEventData = new ConcurrentHashMap<>();
    // Records of eventTrack waiting for emitTrackEvent
    private static final List<JSONObject> trackQueue = new ArrayList<>();

    public static void init(ReportConfig reportConfig) {
        // Can be called again; later records use the new config.
        config = reportConfig;
    }

    /**
     * The report methods do not check this themselves (onLogout does), so callers decide with it.
     */
    public static boolean isEventEnabled(String event) {
        return TPFSdk.getInstance().getSdkConfig().getEventTypes().contains(event);
    }

    public static void reportAppStart() {
        report("app_start", new JSONObject());
    }

    /**
     * A login takes the user id from TPFLogin; it is kept until clearUserInfo.
     */
    public static void reportLogin(boolean login) {
        if (login) {
            // A null id from TPFLogin is sent as "".
            userId = TPFLogin.getInstance().getUserId();
        }
        report(login ? "login" : "logout", new JSONObject());
    }

    public static void reportRegister() {
        report("register", new JSONObject());
    }

    public static void reportAd(TPFSdkInfo info) {
        // toJson yields an empty object for a null or unparseable info.
        report("ad", toJson(info));
    }

    public static void reportLoginTrack(TPFSdkInfo info) {
        report("login_track", toJson(info));
    }

    public static void reportUserEvent(TPFSdkInfo info) {
        report("user_event", toJson(info));
    }

    public static void reportPayTrack(TPFSdkInfo info) {
        report("pay_track", toJson(info));
    }

    public static void reportHeart() {
        report("heart", new JSONObject());
    }

    /**
     * Queues a "track" record {eventId, data}, stamped now; emitTrackEvent posts it.
     */
    public static void eventTrack(String eventId, String data) {
        JSONObject track = new JSONObject();
        try {
            track.put("eventId", eventId);
            track.put("data", data);
            // Stamped when queued; emitTrackEvent moves this to the record's top-level time.
            track.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            TPFLog.e(TAG, "eventTrack", e);
            return;
        }
        // ArrayList is not thread-safe, so every access locks the list.
        synchronized (trackQueue) {
            trackQueue.add(track);
        }
    }

    /**
     * Posts every queued track record; before init the queue is kept.
     */
    public static void emitTrackEvent() {
        // Returns before touching the queue, so queued records wait for a call after init.
        if (config == null) {
            TPFLog.w(TAG, "emitTrackEvent before init");
            return;
        }
        List<JSONObject> tracks;
        // Snapshot and clear under the lock; records queued while posting wait for the next call,
        // and a record whose post fails is not requeued.
        synchronized (trackQueue) {
            tracks = new ArrayList<>(trackQueue);
            trackQueue.clear();
        }
        for (JSONObject track : tracks) {
            // For example {eventId, data, time:1000} becomes data {eventId, data} with record time
            // 1000; a missing time gives 0.
            long time = track.optLong("time");
            track.remove("time");
            post(record("track", track, time));
        }
    }

    /**
     * param: the game's own event as JSON text, sent as the data of a "game_event" record.
     */
    public static void gameEventForwardReport(String param) {
        if (TextUtils.isEmpty(param)) {
            TPFLog.w(TAG, "empty game event");
            return;
        }
        try {
            // param must parse as a JSON object; "abc" or "[1]" is logged and nothing is posted.
            report("game_event", new JSONObject(param));
        } catch (JSONException e) {
            TPFLog.w(TAG, "bad game event: " + param);
        }
    }

    public static void gameEventReport(String eventType, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("eventType", eventType);
            json.put("data", data);
        } catch (JSONException e) {
            TPFLog.e(TAG, "gameEventReport", e);
            return;
        }
        // data travels as a string field, not as parsed JSON.
        report("game_event", json);
    }

    public static String getOAID() {
        return TPFDevice.getOAID();
    }

    /**
     * A field added to every later record; a null value removes it.
     */
    public static void setSdkEventData(String key, String value) {
        // A null key is ignored.
        if (key == null) {
            return;
        }
        if (value == null) {
            sdkEventData.remove(key);
        } else {
            sdkEventData.put(key, value);
        }
    }

    public static void onLogout() {
        // A logout record is posted only when "logout" is among the configured event types.
        if (isEventEnabled("logout")) {
            reportLogin(false);
        }
    }

    public static void clearUserInfo() {
        // Later records send "" as userId.
        userId = null;
    }

    private static void report(String event, JSONObject data) {
        post(record(event, data, System.currentTimeMillis()));
    }

    private static JSONObject toJson(TPFSdkInfo info) {
        if (info == null) {
            return new JSONObject();
        }
        try {
            // Round-trips through TPFSdkInfo.toJson; a JSON error gives an empty object instead of
            // dropping the event.
            return new JSONObject(info.toJson());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Null before init. Ids the config leaves unset come from the TPF config.
     */
    private static JSONObject record(String event, JSONObject data, long time) {
        ReportConfig reportConfig = config;
        if (reportConfig == null) {
            TPFLog.w(TAG, "not init, drop " + event);
            return null;
        }
        TPFSdk sdk = TPFSdk.getInstance();
        String appId = reportConfig.getAppId();
        // An empty or null config appId falls back to TPFSdk's app id as text.
        if (TextUtils.isEmpty(appId)) {
            appId = String.valueOf(sdk.getAppID());
        }
        long channelId = reportConfig.getChannelId();
        // 0 means unset; for example " 42 " parses to 42, while null or "abc" gives 0.
        if (channelId == 0) {
            channelId = parseLong(sdk.getChannelIDEx());
        }
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("appKey", reportConfig.getAppKey());
            record.put("appId", appId);
            record.put("gameId", reportConfig.getGameId());
            record.put("channelId", channelId);
            record.put("udid", TPFDevice.getUniqueDeviceId(true));
            record.put("oaid", getOAID());
            record.put("userId", userId == null ? "" : userId);
            record.put("time", time);
            record.put("data", data);
            // Added last, so a key such as "event" or "userId" overrides the standard field.
            for (Map.Entry<String, String> entry : sdkEventData.entrySet()) {
                record.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            TPFLog.e(TAG, "record " + event, e);
            return null;
        }
        return record;
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void post(final JSONObject record) {
        // A null record means record already logged the drop.
        if (record == null) {
            return;
        }
        // Captured for the callbacks, which log on HttpRequest's worker thread.
        final String event = record.optString("event");
        TPFLog.d(TAG, "report " + record);
        new HttpRequest(TPFUrl.Host.TPF_LOGIN_AUTH + PATH, record.toString(), new TPFHttpCallback() {
            @Override
            public void onSuccess(String result) {
                TPFLog.d(TAG, "reported " + event);
            }

            @Override
            public void onFailure(int code, String message) {
                TPFLog.w(TAG, "report " + event + " failed: " + code + " " + message);
            }
        }).post();
    }
}
