/*
 * Each call only appends a line to events, and addExtraData overwrites by key; nothing is passed
 * on.
 */
package stub.plugin;

import android.app.Activity;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IAnalytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a third-party analytics plugin: it keeps every event it is given.
 */
public class StubAnalytics implements IAnalytics {

    private static final List<String> METHODS = Arrays.asList("login", "logout", "register",
            "order", "pay", "customEvent");

    public final List<String> events = new ArrayList<>();
    public final Map<String, Object> extraData = new HashMap<>();

    public StubAnalytics(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return METHODS.contains(methodName);
    }

    @Override
    public void login(TPFSdkInfo info) {
        events.add("login " + info);
    }

    @Override
    public void register(TPFSdkInfo info) {
        events.add("register " + info);
    }

    @Override
    public void logout() {
        events.add("logout");
    }

    @Override
    public void order(TPFSdkInfo info) {
        events.add("order " + info);
    }

    @Override
    public void pay(TPFSdkInfo info) {
        events.add("pay " + info);
    }

    @Override
    public void customEvent(TPFSdkInfo info) {
        events.add("customEvent " + info);
    }

    @Override
    public void customEvent(String eventName, String value) {
        events.add(eventName + " " + value);
    }

    @Override
    public void internalCustomEvent(String eventName, JSONObject value, boolean isRepeat) {
        events.add((isRepeat ? "repeat " : "") + eventName + " " + value);
    }

    @Override
    public void addExtraData(String key, Object value) {
        extraData.put(key, value);
    }
}
