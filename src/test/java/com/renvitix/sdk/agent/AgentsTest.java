/*
 * Robolectric tests that launch the host activity, take its ad agent and drive ad and common
 * results through the SDK singletons. They assert on the messages sent to the game in
 * UnityPlayer.messages, the agent's adMap, toasts and logs. Because TPFUnitySdk is shared across
 * tests, each test clears its listeners and the message list before the activity registers fresh
 * agents.
 */
package com.renvitix.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chillyroomsdk.sdkbridge.BasePlayerActivity;
import com.chillyroomsdk.sdkbridge.ad.BaseAdAgent;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.module.TPFAd;
import com.telvonix.sdk.unity.TPFUnitySdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgentsTest {
    /**
     * The ad agent the activity created; tests read and write its adMap directly.
     */
    private BaseAdAgent ad;

    // agents' listeners would stay registered in the singleton for later tests
    @After
    public void clearListeners() throws Exception {
        // The listeners list is private, so reflection is the only way to empty it.
        Field f = TPFUnitySdk.class.getDeclaredField("listeners");
        f.setAccessible(true);
        ((List<?>) f.get(TPFUnitySdk.getInstance())).clear();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared again so only the agents of this test's activity receive results.
        clearListeners();
        UnityPlayer.messages.clear();
        BasePlayerActivity host = Robolectric.buildActivity(BasePlayerActivity.class).setup().get();
        ad = (BaseAdAgent) host.getAgent(ShangYouAdAgent.class.getName());
    }

    /**
     * Flattens each message, e.g. {"AdAgent","sendAdClose","s"} becomes "AdAgent.sendAdClose:s",
     * so a whole run compares as one list.
     */
    private static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            out.add(m[0] + "." + m[1] + ":" + m[2]);
        }
        return out;
    }

    private static String id(String adId) {
        return "{\"AdId\":\"" + adId + "\"}";
    }

    private static void load(int type, String adId) {
        TPFAd.getInstance().loadAd(type, id(adId));
        // Idling runs work posted to the main looper, so results reach the agents before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(int type, String adId) {
        TPFAd.getInstance().showAd(type, id(adId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adResults() throws Exception {
        load(1, "s");
        // After a load, adMap maps the ad id to its type as a string ("1"); after a show it
        // becomes "".
        assertEquals("1", ad.adMap.get("s"));
        show(1, "s");
        assertEquals("", ad.adMap.get("s"));
        load(5, "r");
        show(5, "r");
        // A type 5 show leaves "5" in adMap and sends both sendAdComplete and sendAdClose.
        assertEquals("5", ad.adMap.get("r"));
        // The autoShow flag lives in the same map as the ad ids.
        ad.adMap.put("autoShow", "true");
        load(3, "i");
        show(3, "i");
        assertEquals("", ad.adMap.get("i"));
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("Extra", new JSONObject(id("f")).put("AdType", "3"));
        // Error code 41 with AdType 3 in Extra is expected to reach the game as sendAdFail for the
        // AdId in Extra.
        TPFSdk.getInstance().onAdResult(41, "no fill", info);
        assertEquals(List.of("AdAgent.sendAdClose:s", "AdAgent.sendAdComplete:r", "AdAgent.sendAdClose:r",
                "AdAgent.sendAdClose:i", "AdAgent.sendAdFail:f"), sent());
    }

    @Test
    public void everyShowFailureReportedReloadedOnceUntilSuccess() {
        // reloaded as its type's name
        show(3, "a");
        // The failed show of "a" leaves its type "3" in adMap; the expected list shows "a" failing
        // once and then closing on the second show, while "d" and "b" each report a failure.
        assertEquals("3", ad.adMap.get("a"));
        show(3, "a");
        show(3, "d");
        show(3, "b");
        assertEquals("", ad.adMap.get("b"));
        assertEquals(List.of("AdAgent.sendAdFail:a", "AdAgent.sendAdClose:a", "AdAgent.sendAdFail:d",
                "AdAgent.sendAdFail:b"), sent());
    }

    @Test
    public void channelsWithoutShowFailureReport() {
        for (String channel : new String[]{"23", "33", "14"}) {
            // For each of channels 23, 33 and 14, a failed show sends nothing and adds no adMap
            // entry.
            TPFSdk.getInstance().getTpfConfig().put("tpf_channel_id", channel);
            show(3, channel);
            assertNull(ad.adMap.get(channel));
        }
        assertTrue(sent().isEmpty());
    }

    @Test
    public void commonResults() throws Exception {
        TPFSdk sdk = TPFSdk.getInstance();
        TPFSdkInfo info = new TPFSdkInfo();
        // Extra carries OrderId and ProductId; the expected output below uses orderId and
        // productId.
        info.put("Extra", new JSONArray("[{\"OrderId\":\"o1\",\"ProductId\":\"p1\"}]"));
        sdk.onCommonResult(60, "ok", "CommonEventKey_ResumePaidOrders", info);
        // A failure code with null info is expected to forward an empty array.
        sdk.onCommonResult(61, "failed", "CommonEventKey_ResumePaidOrders", null);
        sdk.onCommonResult(0, "ok", "CommonEventKey_Resume_NonConsumableOrders", info);
        TPFSdkInfo share = new TPFSdkInfo();
        share.put("Extra", "{\"room\":7}");
        sdk.onCommonResult(75, "", "CommonEventKey_OneTouchShare", share);
        // Code 72 sends no message but shows a toast; code 50 and the unknown key only write logs
        // under CommonResultListener.
        sdk.onCommonResult(72, "", "CommonEventKey_OneTouchShare", null);
        sdk.onCommonResult(50, "", "CommonEventKey_ConfirmOrder", null);
        sdk.onCommonResult(0, "", "CommonEventKey_Other", null);
        String orders = "PayAgent.recvHistoryOrders:[{\"orderId\":\"o1\",\"productId\":\"p1\"}]";
        assertEquals(List.of(orders, "PayAgent.recvHistoryOrders:[]", orders,
                "SpecialAgent.receiveOneTouchShare:{\"room\":7}"), sent());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonResultListener")) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString().contains("ConfirmOrder DeliverGoodSuccess"));
        assertTrue(log.toString().contains("UnKnown typeCommonEventKey_Other"));
    }
}
