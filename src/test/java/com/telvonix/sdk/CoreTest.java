/*
 * Robolectric tests of the SDK core against the stub plugins: facade lookup, config from the asset
 * and from a saved tpfSdk.cfg, routing of each module to its stub, user method gating, result
 * events sent to the game, and the order of consent listeners. A listener added once, when the
 * class loads, records every key and json pair sent through TPFUnitySdk into EVENTS. setUp
 * initialises the SDK on a fresh activity and then clears EVENTS, so events from init are not
 * counted. Private state is read through the reflective field helper.
 */
package com.telvonix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.SparseArray;

import com.telvonix.sdk.bean.InterfaceInfo;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.facade.TPFDefaultUser;
import com.telvonix.sdk.module.*;
import com.telvonix.sdk.unity.TPFUnitySdk;
import com.telvonix.sdk.util.FileUtils;
import com.telvonix.sdk.util.TPFLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.plugin.*;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    // What reaches the game: "event json"
    private static final List<String> EVENTS = new ArrayList<>();

    static {
        TPFUnitySdk.getInstance().addListener((key, value) -> EVENTS.add(key + " " + value));
    }

    private Activity activity;

    // A user plugin that supports login only.
    public static class User extends TPFDefaultUser {
        public User(Activity activity) {
            super(activity);
        }

        @Override
        public boolean isSupportMethod(String methodName) {
            return "login".equals(methodName);
        }

        @Override
        public boolean login() {
            return true;
        }

        @Override
        public boolean logout() {
            return true;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TPFSdk.getInstance().init(activity);
        EVENTS.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // Walks from the runtime class up through its superclasses until one declares the field;
        // the loop has no condition and ends only by returning or by rethrowing.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // getSuperclass is null only at Object, so the field exists nowhere in the
                // hierarchy.
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    private static JSONObject event(int i, String key) throws Exception {
        // The limit of 2 splits only at the first space, so spaces inside the json stay in the
        // second part.
        String[] parts = EVENTS.get(i).split(" ", 2);
        assertEquals(key, parts[0]);
        return new JSONObject(parts[1]);
    }

    @Test
    public void facadeRegistry() throws Exception {
        TPFFacade facade = TPFFacade.getInstance();
        // Type 8 resolves to a StubAd built with the activity given to init.
        assertSame(activity, ((StubAd) facade.initFacade(8)).activity);
        assertTrue(facade.getPluginIdSet().contains("stub_jh"));
        assertNull(facade.initFacade(45)); // stub_jh: sdkSwitch false
        // 999 has no registration, so it gives null just as a switched-off plugin does.
        assertNull(facade.initFacade(999));
        SparseArray<InterfaceInfo> infos = field(facade, "interfaceInfos");
        // A registration naming a class that does not exist also makes initFacade return null
        // rather than throw.
        infos.put(98, new InterfaceInfo(null, 98, "stub.plugin.Missing"));
        assertNull(facade.initFacade(98));
    }

    @Test
    public void sdkConfigApplies() {
        // The hosts are nulled first, so the asserts show that init sets them again from the
        // config.
        TPFUrl.Host.TPF_LOGIN_AUTH = TPFUrl.Host.TPF_PAY = null;
        // Debug logging is turned off beforehand; the single logged line shows init turned it back
        // on.
        TPFLog.setDebugEnable(false);
        TPFSdk.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("http://localhost:8080", TPFUrl.Host.TPF_LOGIN_AUTH);
        assertEquals("http://localhost:8080", TPFUrl.Host.TPF_PAY);
        TPFLog.d("CoreTest", "debug");
        assertEquals(1, ShadowLog.getLogsForTag("CoreTest").size());
        TPFSdkInfo config = TPFSdk.getInstance().getTpfConfig();
        assertEquals(1001, TPFSdk.getInstance().getAppID());
        // The asserts below expect appKey in plain form, with appKey_encrypt and sdkSwitch absent
        // from the config.
        assertEquals("0123456789abcdef", config.getString("tpf_pack_key"));
        assertEquals("demo-ad-app-key", config.getString("appKey"));
        assertFalse(config.contains("appKey_encrypt"));
        assertFalse(config.contains("sdkSwitch"));
        assertTrue(TPFSdk.getInstance().getSdkConfig().getEventTypes().contains("pay_track"));
    }

    @Test
    public void savedConfigOverridesAsset() {
        // The saved file switches stub_ad off and gives only a login host.
        FileUtils.writeFileFromString(new File(activity.getFilesDir(), "tpfSdk.cfg"),
                "{\"data\":{},\"log\":{},\"login\":{\"loginAuthHost\":\"http://saved\"},\"pay\":{},"
                        + "\"pluginConfig\":{\"stub_ad\":{\"sdkSwitch\":false}}}");
        TPFSdk.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("http://saved", TPFUrl.Host.TPF_LOGIN_AUTH);
        // no payHost: the tpf_sdk.config host
        assertEquals("http://localhost:8080", TPFUrl.Host.TPF_PAY);
        // stub_ad is off through the saved switch, while stub_jh, which has no entry in the saved
        // file, is on.
        assertNull(TPFFacade.getInstance().initFacade(8));
        assertNotNull(TPFFacade.getInstance().initFacade(45)); // no switch for stub_jh: on
    }

    @Test
    public void modulesRouteToStandIns() throws Exception {
        TPFAd.getInstance().initAd();
        TPFAd.getInstance().clickAd("{\"platform\":3}"); // jh is off: dropped, no fallback
        TPFAd.getInstance().clickAd("{\"platform\":9}");
        StubAd ad = field(TPFAd.getInstance(), "ad");
        assertTrue(ad.initialized);
        // Only the platform 9 click reached the stub; the earlier click was not rerouted there.
        assertEquals(Arrays.asList("initAd", "clickAd {\"platform\":9}"), ad.calls);
        // The position id is the app key, "-" and the type, e.g. type 5 gives "demo-ad-app-key-5".
        assertEquals("demo-ad-app-key-5", TPFAd.getInstance().getAdPosId(5));

        TPFAnalytics.getInstance().login(new TPFSdkInfo("{\"uid\":\"u1\"}"));
        TPFAnalytics.getInstance().customEvent("level", "3");
        StubAnalytics analytics = field(TPFAnalytics.getInstance(), "analytics");
        assertEquals(Arrays.asList("login {\"uid\":\"u1\"}", "level 3"), analytics.events);

        TPFAntiCheat antiCheat = TPFAntiCheat.getInstance();
        String sealed = antiCheat.encryptData(new TPFSdkInfo("{\"data\":\"secret\"}"));
        // The sealed string differs from the plain value, and decryptData recovers it from the
        // "data" key.
        assertNotEquals("secret", sealed);
        TPFSdkInfo sealedInfo = new TPFSdkInfo();
        sealedInfo.put("data", sealed);
        assertEquals("secret", antiCheat.decryptData(sealedInfo));

        TPFCrash.getInstance().setAppVersion("1.2");
        assertEquals("1.2", ((StubCrash) field(TPFCrash.getInstance(), "mFacade")).appVersion);

        TPFOneTouch.getInstance().setShareData("card");
        // The main looper is idled so anything setShareData posted has run before the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("card", TPFOneTouch.getInstance().getShareData());

        TPFSdkInfo order = new TPFSdkInfo("{\"OrderId\":\"o1\"}");
        TPFPlatform.getInstance().pay(TPFPlatform.PLATFORM_ID_QQ, order);
        TPFPlatform.getInstance().pay(TPFPlatform.PLATFORM_ID_WECHAT, order);
        SparseArray<StubPlatform> platforms = field(TPFPlatform.getInstance(), "platformMap");
        // Only the stub stored at key 3 is checked, and it holds exactly the one pay call.
        assertEquals(Arrays.asList("pay {\"OrderId\":\"o1\"}"), platforms.get(3).calls);

        assertTrue(TPFPluginPay.getInstance().pay(order));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(order.toJson()),
                ((StubPluginPay) field(TPFPluginPay.getInstance(), "mFacade")).orders);

        TPFShare.getInstance().share("{\"platform\":\"4\",\"text\":\"t\"}");
        TPFShare.getInstance().share("{\"platform\":\"1\"}");
        // The qq stub records only the share with platform "4".
        assertEquals(Arrays.asList("{\"platform\":\"4\",\"text\":\"t\"}"),
                ((StubShare) field(TPFShare.getInstance(), "qq")).shared);
    }

    @Test
    public void userModuleGatesBySupport() throws Exception {
        SparseArray<InterfaceInfo> infos = field(TPFFacade.getInstance(), "interfaceInfos");
        // Registers the test User as plugin type 1 before TPFUser.init looks it up.
        infos.put(1, new InterfaceInfo(null, 1, User.class.getName()));
        TPFUser.getInstance().init();
        assertTrue(TPFUser.getInstance().login());
        assertFalse(TPFUser.getInstance().logout()); // unsupported: not forwarded
        assertTrue(TPFUser.getInstance().loginCallback(new TPFSdkInfo()));
    }

    @Test
    public void resultsReachGame() throws Exception {
        TPFAd.getInstance().showAd(5, "{\"AdId\":\"a1\"}");
        TPFAd.getInstance().loadAd(5, "{\"AdId\":\"a1\"}");
        TPFAd.getInstance().showAd(5, "{\"AdId\":\"a1\"}");
        TPFOneTouch.getInstance().share("hi");
        TPFSdk.getInstance().getOAID();
        shadowOf(Looper.getMainLooper()).idle();

        // Seven events are expected: five OnAdResult, then the share result, then the OAID result.
        assertEquals(7, EVENTS.size());
        // The codes come in call order: the show before any load first, then the load, then the
        // next show; the remaining two follow from that show.
        int[] codes = {43, 40, 42, 45, 44};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(String.valueOf(codes[i]), event(i, "OnAdResult").getString("ErrorCode"));
        }
        // Event 1, the load result, carries the AdId and AdType as strings.
        JSONObject extra = event(1, "OnAdResult").getJSONObject("Extra");
        assertEquals("a1", extra.getString("AdId"));
        assertEquals("5", extra.getString("AdType"));

        JSONObject share = event(5, "OnCommonResult");
        assertEquals("71", share.getString("ErrorCode"));
        assertEquals("success", share.getString("ErrorMsg"));
        assertEquals("CommonEventKey_OneTouchShare", share.getString("CommonEventKey"));
        assertEquals("hi", share.getString("Extra"));

        JSONObject oaid = event(6, "OnCommonResult");
        assertEquals("CommonEventKey_GET_OAID", oaid.getString("CommonEventKey"));
        // The OAID sent to the game must equal the one held by the stub facade.
        assertEquals(((StubOaid) field(TPFSyOaid.getInstance(), "mFacade")).oaid, oaid.getString("oaid"));
    }

    @Test
    public void protocolConsentOrder() {
        TPFSdk sdk = TPFSdk.getInstance();
        List<String> order = new ArrayList<>();
        // The singleton kept listeners from earlier tests, so both lists are reset to make the
        // order exact.
        sdk.agreeListeners.clear();
        sdk.secondaryAgreeListeners = null;
        sdk.addAgreeProtocolListener(() -> order.add("game"));
        sdk.setAgreeProtocolListener(() -> order.add("sdk"));
        assertFalse(sdk.isAgreeProtocol());
        sdk.agreeProtocol();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener set with setAgreeProtocolListener runs before the one added with
        // addAgreeProtocolListener, even though it was registered later.
        assertEquals(Arrays.asList("sdk", "game"), order);
        assertTrue(sdk.isAgreeProtocol());
    }
}
