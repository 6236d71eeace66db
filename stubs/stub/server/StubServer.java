/*
 * Runs a JDK HttpServer whose one handler reads every request body as JSON, treating an empty body
 * as {}, and routes it by path. Unknown paths and bodies that fail to parse get a bare 404. The
 * handler and the test-setup methods synchronize on the instance, so account state set by a test
 * is seen by the next request. Each channelAuth issues a fresh bearer token into a map, and
 * closeAccount and revokeCloseAccount accept only an Authorization header carrying one of those
 * tokens. Event reports go into a copy-on-write list, so reports() can be read while requests are
 * still being handled.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's login, pay, event and config servers, on 127.0.0.1 and a free port.
 * It serves one player account: every channel token logs into it, with a user id derived from the
 * token. A test's own calls put the account in a state (banned, frozen, minor), mark orders paid
 * and set the remote config. Replies are {"code":0,"msgContent":"<JSON text>"}, msgContent
 * {"meta":{"errCode","errMsg"},"data":{...}}; the config reply's msgContent is
 * {"result":{"code"},"data":{...}}.
 */
public class StubServer {

    private final HttpServer server;
    private final Map<String, String> bearerTokens = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    private int deleteStatus;
    private long deleteTimeMillis;
    private String banReason;
    private long banEndTime;
    private boolean frozen;
    private String minorTips;
    private JSONObject sdkConfig;

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void banAccount(String reason, long endTime) {
        banReason = reason;
        banEndTime = endTime;
    }

    public synchronized void freezeAccount() {
        frozen = true;
    }

    /**
     * A minor who may not log in now; the tips go back with the login.
     */
    public synchronized void markMinor(String tips) {
        minorTips = tips;
    }

    public synchronized void markOrderPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /**
     * The config that /sdk/config answers with; null answers result code 17.
     */
    public synchronized void setSdkConfig(JSONObject config) {
        sdkConfig = config;
    }

    public List<JSONObject> reports() {
        return reports;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject request = new JSONObject(readBody(exchange.getRequestBody()));
            String bearer = exchange.getRequestHeaders().getFirst("Authorization");
            reply = route(exchange.getRequestURI().getPath(), request, bearer);
        } catch (JSONException e) {
            reply = null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String route(String path, JSONObject request, String bearer) throws JSONException {
        switch (path) {
            case "/login/channelAuth":
                return channelAuth(request);
            case "/login/checkRealName":
                JSONObject extra = new JSONObject(request.optString("extra", "{}"));
                return meta(0, "success", new JSONObject().put("realName", extra.optString("sid").length() > 0));
            case "/login/closeAccount":
                return changeDeleteStatus(bearer, 2);
            case "/login/revokeCloseAccount":
                return changeDeleteStatus(bearer, 0);
            case "/order/query":
                String orderId = request.optString("OrderId");
                return meta(0, "success", new JSONObject().put("OrderId", orderId)
                        .put("delivered", paidOrders.contains(orderId)));
            case "/event/report":
                reports.add(request);
                return new JSONObject().put("code", 0).toString();
            case "/sdk/config":
                JSONObject content = new JSONObject()
                        .put("result", new JSONObject().put("code", sdkConfig == null ? 17 : 0));
                if (sdkConfig != null) {
                    content.put("data", sdkConfig);
                }
                return new JSONObject().put("code", 0).put("msgContent", content.toString()).toString();
            default:
                return null;
        }
    }

    private String channelAuth(JSONObject request) throws JSONException {
        JSONObject detail = new JSONObject(request.optString("SdkLoginDetail", "{}"));
        String token = detail.optString("SdkToken");
        if (token.isEmpty()) {
            return meta(15002, "{\"zh\":\"参数错误\",\"en\":\"param error\"}",
                    new JSONObject().put("serverData", new JSONObject()));
        }
        String userId = "10" + (token.hashCode() & 0x7fffffff);
        String bearerToken = UUID.randomUUID().toString();
        bearerTokens.put(bearerToken, userId);
        JSONObject serverData = new JSONObject()
                .put("id", userId)
                .put("bearerToken", bearerToken)
                .put("deleteStatus", frozen ? 3 : deleteStatus)
                .put("deleteTimeMillis", deleteTimeMillis)
                .put("serverTime", System.currentTimeMillis());
        if (banReason != null) {
            serverData.put("reason", banReason).put("endTime", banEndTime);
            return meta(15102, "{\"zh\":\"账号已被封禁\",\"en\":\"account banned\"}", new JSONObject().put("serverData", serverData));
        }
        if (frozen) {
            return meta(15016, "{\"zh\":\"账号处于注销冻结期\",\"en\":\"account frozen\"}", new JSONObject().put("serverData", serverData));
        }
        serverData.put("token", UUID.randomUUID().toString().replace("-", ""))
                .put("extension", new JSONObject().put("ucUid", "uc" + userId).toString())
                .put("newFlg", false)
                .put("minorLoginEnabled", minorTips == null);
        if (minorTips != null) {
            serverData.put("minorNotAllowedTips", minorTips);
        }
        return meta(0, "success", new JSONObject().put("serverData", serverData));
    }

    /**
     * Close (2, the calm period of seven days) or revoke (0) for the bearer token's account.
     */
    private String changeDeleteStatus(String bearer, int status) throws JSONException {
        String token = bearer == null ? "" : bearer.replaceFirst("^Bearer ", "");
        if (!bearerTokens.containsKey(token)) {
            return meta(15003, "{\"zh\":\"用户无效\",\"en\":\"invalid user\"}", new JSONObject());
        }
        deleteStatus = status;
        deleteTimeMillis = status == 2 ? System.currentTimeMillis() + 7L * 24 * 3600 * 1000 : 0;
        return meta(0, "success", new JSONObject().put("deleteStatus", status)
                .put("deleteTimeMillis", deleteTimeMillis));
    }

    private static String meta(int errCode, String errMsg, JSONObject data) throws JSONException {
        JSONObject content = new JSONObject()
                .put("meta", new JSONObject().put("errCode", errCode).put("errMsg", errMsg))
                .put("data", data);
        return new JSONObject().put("code", 0).put("msgContent", content.toString()).toString();
    }

    private static String readBody(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        String body = os.toString("UTF-8");
        return body.isEmpty() ? "{}" : body;
    }
}
