/*
 * Each load stores the ad under its AdId and reports success at once. A show removes that entry,
 * so showing the same AdId again reports failure until it is reloaded. Only type 5 gets a reward
 * report between show and close.
 */
package stub.plugin;

import android.app.Activity;
import android.view.ViewGroup;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IAd;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for a third-party ad plugin. It tracks the ads it loaded by AdId and reports load,
 * show, reward and close to the SDK with the codes of SYErrorCode.
 */
public class StubAd implements IAd {

    private static final List<String> METHODS = Arrays.asList("initAd", "destroyAd", "loadAd",
            "showAd", "adPosId", "closeAd", "clickAd", "customizeAdRule");

    public final Activity activity;
    // AdId -> ad type of each loaded ad
    public final Map<String, Integer> loaded = new HashMap<>();
    public final List<String> calls = new ArrayList<>();
    public boolean initialized;
    public String adRule;
    public ViewGroup container;

    public StubAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return METHODS.contains(methodName);
    }

    @Override
    public void initAd() {
        initialized = true;
        calls.add("initAd");
    }

    @Override
    public void loadAd(int adType, TPFSdkInfo info) {
        calls.add("loadAd " + adType + " " + info);
        String adId = info.getString("AdId", "");
        loaded.put(adId, adType);
        report(40, "load success", adType, info);
    }

    @Override
    public void loadAd(int adType, ViewGroup viewGroup, TPFSdkInfo info) {
        container = viewGroup;
        loadAd(adType, info);
    }

    @Override
    public void showAd(int adType, TPFSdkInfo info) {
        calls.add("showAd " + adType + " " + info);
        String adId = info.getString("AdId", "");
        Integer loadedType = loaded.remove(adId);
        if (loadedType == null) {
            report(43, "ad not loaded", adType, info);
            return;
        }
        report(42, "show success", loadedType, info);
        if (loadedType == 5) {
            report(45, "reward", loadedType, info);
        }
        report(44, "closed", loadedType, info);
    }

    @Override
    public void destroyAd(int adType, TPFSdkInfo info) {
        calls.add("destroyAd " + adType + " " + info);
        loaded.remove(info.getString("AdId", ""));
    }

    @Override
    public String getAdPosId(int type) {
        return TPFSdk.getInstance().getTpfConfig().getString("appKey", "stub") + "-" + type;
    }

    @Override
    public void closeAd(int adType, TPFSdkInfo info) {
        calls.add("closeAd " + adType + " " + info);
        if (loaded.remove(info.getString("AdId", "")) != null) {
            report(44, "closed", adType, info);
        }
    }

    @Override
    public void onClickNativeAd(TPFSdkInfo info) {
        calls.add("onClickNativeAd " + info);
    }

    @Override
    public void clickAd(TPFSdkInfo info) {
        calls.add("clickAd " + info);
    }

    @Override
    public void customizeAdRule(String value) {
        adRule = value;
    }

    // A copy of the info with Extra {AdId, AdType}, as the ad listener reads it.
    private void report(int code, String msg, int adType, TPFSdkInfo info) {
        TPFSdkInfo result = new TPFSdkInfo(info.toJson());
        JSONObject extra = new JSONObject();
        try {
            extra.put("AdId", info.getString("AdId", ""));
            extra.put("AdType", String.valueOf(adType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result.put("Extra", extra);
        TPFSdk.getInstance().onAdResult(code, msg, result);
    }
}
