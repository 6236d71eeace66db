/*
 * Sends one POST with a JSON body over HttpURLConnection and reports the outcome to a
 * TPFHttpCallback. All three constructors fill the same final fields. The callback-only
 * constructor builds the SDK config request from TPFSdk's app id and channel id. post() starts a
 * new thread for each call, and that thread runs execute(), so callbacks arrive on the worker
 * thread rather than the caller's thread.
 */
package com.telvonix.sdk.net.request;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.util.FileUtils;
import com.telvonix.sdk.util.TPFLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One JSON POST on a worker thread. HTTP 200 gives onSuccess(body), any other status
 * onFailure(status, message), an IOException onFailure(-1, message).
 */
public class HttpRequest {
    /**
     * TAG also names the worker thread that post starts.
     */
    private static final String TAG = "TPF.Http";

    private final String url;
    private final String body;
    private final TPFHttpCallback callback;
    // sent as "Authorization: Bearer <token>" when not empty
    private final String bearerToken;

    public HttpRequest(String url, String body, TPFHttpCallback callback) {
        // Passes a null token, so no Authorization header is sent.
        this(url, body, null, callback);
    }

    public HttpRequest(String url, String body, String bearerToken, TPFHttpCallback callback) {
        this.url = url;
        this.body = body;
        this.bearerToken = bearerToken;
        this.callback = callback;
    }

    /**
     * The remote SDK config request.
     */
    public HttpRequest(TPFHttpCallback callback) {
        // The body is built here at construction, so the app and channel ids are read from TPFSdk
        // now, not when post runs.
        this(TPFUrl.Host.TPF_LOGIN_AUTH + "/sdk/config", configBody(), callback);
    }

    private static String configBody() {
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("appId", TPFSdk.getInstance().getAppID());
        info.put("channelId", TPFSdk.getInstance().getChannelIDEx());
        return info.toJson();
    }

    /**
     * Every call starts a fresh thread, so calling post twice sends the request twice.
     */
    public void post() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, TAG).start();
    }

    private void execute() {
        HttpURLConnection connection = null;
        try {
            TPFLog.d(TAG, "post " + url + " " + body);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // A connect or read timeout after 10 seconds throws an IOException and so ends in
            // onFailure(-1, message).
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Needed before getOutputStream, or the request body cannot be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (bearerToken != null && !bearerToken.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
            }
            // The stream is closed before getResponseCode, which completes the body before the
            // status is read.
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // Any status but 200 lands here, including 201 or 204, and the response body is
                // not read.
                callback.onFailure(status, connection.getResponseMessage());
                return;
            }
            InputStream is = connection.getInputStream();
            byte[] bytes = FileUtils.is2Bytes(is);
            // is2Bytes closes the stream and returns null on a read error; null becomes "", so
            // onSuccess never gets null.
            callback.onSuccess(bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException e) {
            TPFLog.e(TAG, "post failed: " + e.getMessage());
            // -1 keeps transport errors apart from HTTP statuses; the message may be null.
            callback.onFailure(-1, e.getMessage());
        } finally {
            // Runs on success, on a non-200 status and on an IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
