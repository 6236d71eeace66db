/*
 * Robolectric tests of event reporting. Each test initialises the SDK on a fresh activity,
 * optionally launched with a view URI, points the hosts at a StubServer, calls TPFEventAgent and
 * polls the reports the server received. resetAgent clears the agent's static init flag so each
 * init really sets the agent up again. events() sends a final "register" and waits for it, so the
 * whole ordered list can be compared, including proof that earlier calls sent nothing.
 */
package com.telvonix.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.module.TPFEventAgent;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventReportTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // TPFEventAgent's init flag is static: clear it so that TPFSdk.init inits the agent again
    private static void resetAgent() throws Exception {
        Field f = TPFEventAgent.class.getDeclaredField("mInit");
        f.setAccessible(true);
        // The field is static, so it is set on a null target.
        f.set(null, false);
    }

    // The SDK on a new activity launched with uri (null: none), hosts at the stub server
    private void init(String uri) throws Exception {
        resetAgent();
        Intent intent = uri == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        TPFSdk.getInstance().init(Robolectric.buildActivity(Activity.class, intent).setup().get());
        // The hosts are set after init because init sets them from the config.
        TPFUrl.Host.TPF_LOGIN_AUTH = TPFUrl.Host.TPF_PAY = server.url();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 5 s, idling the main looper every 20 ms so posted callbacks run; the
        // final idle and assert make a timeout fail the test.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private List<JSONObject> await(int n) throws InterruptedException {
        // Returns every report so far, not only the first n, so callers can index earlier ones.
        waitUntil(() -> server.reports().size() >= n);
        return server.reports();
    }

    // Sends a last "register" and waits for it: the events the server got, in order
    private String events() throws Exception {
        // One more than the current count is the register itself, e.g. after login and logout this
        // yields "login,logout,register".
        int n = server.reports().size() + 1;
        TPFEventAgent.eventReport("register", null);
        StringBuilder sb = new StringBuilder();
        for (JSONObject r : await(n)) {
            sb.append(sb.length() == 0 ? "" : ",").append(r.getString("event"));
        }
        return sb.toString();
    }

    @Test
    public void enabledEventReachesServer() throws Exception {
        init(null);
        // Consent is given here before the first report.
        TPFSdk.getInstance().agreeProtocol();
        TPFSdkInfo ad = new TPFSdkInfo();
        ad.put("AdId", "a1");
        TPFEventAgent.eventReport("ad", ad);
        JSONObject r = await(1).get(0);
        assertEquals("ad", r.getString("event"));
        assertEquals("demo_event_key", r.getString("appKey"));
        assertNotEquals("0", r.getString("udid"));
        // The udid must be the device's unique id, not the placeholder "0".
        assertEquals(TPFDevice.getUniqueDeviceId(true), r.getString("udid"));
        assertEquals("a1", r.getJSONObject("data").getString("AdId"));
        // ids the agent's config leaves unset come from tpf_sdk.config
        assertEquals("1001", r.getString("appId"));
        assertEquals(18, r.getLong("channelId"));
    }

    @Test
    public void disabledUnknownOrUninitialisedSendNothing() throws Exception {
        init(null);
        // "foo" is added to the enabled types; the agent's first log line must still name it.
        TPFSdk.getInstance().getSdkConfig().getEventTypes().add("foo");
        TPFEventAgent.eventReport("heart", null);
        TPFEventAgent.eventReport("foo", null);
        assertTrue(ShadowLog.getLogsForTag("TPFEventAgent").get(0).msg.contains("foo"));
        // no app key: init leaves the agent off
        resetAgent();
        TPFSdkInfo config = TPFSdk.getInstance().getTpfConfig();
        // Without the report app key, init leaves the agent off, so the login and level calls
        // below send nothing.
        config.remove("tpf_event_report_app_key");
        TPFEventAgent.init();
        TPFEventAgent.eventReport("login", null);
        TPFEventAgent.gameEventReport("level", "3");
        config.put("tpf_event_report_app_key", "k2");
        TPFEventAgent.init();
        // Only "register" arriving proves none of the earlier calls reached the server, and it
        // carries the new key k2.
        assertEquals("register", events());
        assertEquals("k2", server.reports().get(0).getString("appKey"));
    }

    @Test
    public void deeplinkOfThisPackageSendsUserEvent() throws Exception {
        // A link whose host is this package sends user_event with eventId tpf_3005 and the query
        // as extra; a link to another host sends nothing.
        init("syyxdemo://com.telvonix.sdk?a=1");
        TPFEventAgent.deeplinkTrack();
        JSONObject data = await(1).get(0).getJSONObject("data");
        assertEquals("user_event", server.reports().get(0).getString("event"));
        assertEquals("tpf_3005", data.getString("eventId"));
        assertEquals("a=1", data.getString("extra"));
        init("syyxdemo://other.host?a=1");
        TPFEventAgent.deeplinkTrack();
        assertEquals("user_event,register", events());
    }

    @Test
    public void loginAndPayTracks() throws Exception {
        init(null);
        // The asserts expect track "3" and param2 "0" from these arguments.
        TPFEventAgent.loginTrack(3, true, "ok", 0, "uc", null);
        JSONObject data = await(1).get(0).getJSONObject("data");
        assertEquals("login_track", server.reports().get(0).getString("event"));
        assertEquals("3", data.getString("track"));
        assertEquals("0", data.getString("param2"));
        TPFSdkInfo order = new TPFSdkInfo();
        order.put("OrderId", "o1");
        order.put("ProductId", "p1");
        // "55" with true is expected to give payType alipay_qrcode; the next call, with "" and
        // false, expects "uc", the value given to loginTrack above.
        TPFEventAgent.payTrack("pay_start", order, "0", "", "55", true);
        data = await(2).get(1).getJSONObject("data");
        assertEquals("pay_track", server.reports().get(1).getString("event"));
        assertEquals("alipay_qrcode", data.getString("payType"));
        assertEquals("o1", data.getString("orderId"));
        TPFEventAgent.payTrack("pay_start", order, "0", "", "", false);
        assertEquals("uc", await(3).get(2).getJSONObject("data").getString("payType"));
        // For the old-version track, the ProductId inside Extra ("p9") is expected in str3 instead
        // of p1.
        order.put("Extra", "{\"ProductId\":\"p9\"}");
        TPFEventAgent.payTrackForOldVersion("pay_fail", order);
        data = await(4).get(3).getJSONObject("data");
        assertEquals("tpf_3000", data.getString("eventId"));
        assertEquals("p9", data.getString("str3"));
    }

    @Test
    public void trackQueueAndSdkEventData() throws Exception {
        init(null);
        // eventTrack only queues: events() sees just register, which already carries roleId r7,
        // and emitTrackEvent then sends "track" with eventId e1.
        TPFEventAgent.eventTrack("e1", "d1");
        TPFEventAgent.setSdkEventData("roleId", "r7");
        assertEquals("register", events());
        assertEquals("r7", server.reports().get(0).getString("roleId"));
        TPFEventAgent.emitTrackEvent();
        JSONObject r = await(2).get(1);
        // roleId is cleared before the asserts so a failure cannot leave it set for other tests.
        TPFEventAgent.setSdkEventData("roleId", null);
        assertEquals("track", r.getString("event"));
        assertEquals("e1", r.getJSONObject("data").getString("eventId"));
        assertEquals("r7", r.getString("roleId"));
    }

    @Test
    public void logoutReportsAndForgetsUser() throws Exception {
        init(null);
        // The user id goes into reports; the logout report still carries u42, but the register
        // after it has an empty userId.
        TPFLogin.getInstance().setUserId("u42");
        TPFEventAgent.eventReport("login", null);
        assertEquals("u42", await(1).get(0).getString("userId"));
        TPFEventAgent.onLogout();
        JSONObject r = await(2).get(1);
        assertEquals("logout", r.getString("event"));
        assertEquals("u42", r.getString("userId"));
        assertEquals("login,logout,register", events());
        assertEquals("", server.reports().get(2).getString("userId"));
    }

    @Test
    public void remoteConfigSavedAppliedAndDeleted() throws Exception {
        init(null);
        TPFSdkInfo config = TPFSdk.getInstance().getTpfConfig();
        // These switch on loading config from the server at the stub server's host.
        config.put("tpf_config_from_server", "true");
        config.put("tpf_login_host", server.url());
        // Only "heart" is listed as an event type, so the later checks can tell whether this
        // config is applied.
        server.setSdkConfig(new JSONObject("{data:{eventType:[heart]},log:{},login:{},pay:{}}"));
        File file = new File(TPFSdk.getInstance().getApplication().getFilesDir(), "tpfSdk.cfg");
        // no consent yet: the request waits
        TPFUtil.loadSdkConfig();
        TPFUrl.Host.TPF_LOGIN_AUTH = server.url();
        // Waiting 300 ms with no file shows the request did not complete before consent.
        Thread.sleep(300);
        assertFalse(file.exists());
        TPFSdk.getInstance().agreeProtocol();
        // After consent the config is fetched and written to tpfSdk.cfg.
        waitUntil(() -> file.length() > 0);
        // the saved config wins over the asset; the server now answers 17
        server.setSdkConfig(null);
        TPFUtil.loadSdkConfig();
        // The saved list, only "heart", applies: heart is enabled and login is not.
        assertTrue(EventReporter.isEventEnabled("heart"));
        assertFalse(EventReporter.isEventEnabled("login"));
        // The test ends only once the saved file has been deleted.
        waitUntil(() -> !file.exists());
    }
}
