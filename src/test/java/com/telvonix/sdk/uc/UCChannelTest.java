/*
 * Drives the UC channel's login, close-account, pay, logout and real-name flows end to end under
 * Robolectric. Each flow starts from TPFSdk.init on a plain Activity, with the login and pay hosts
 * pointed at a StubServer. Every result the SDK sends through TPFUnitySdk's listener is kept as a
 * key/value pair in events. result() polls that list, idling the main looper, until the named
 * event appears, and then consumes it. Pages the flows open are found through the activity's next
 * started intent and built as real activities; they are read by gathering their text and answered
 * by clicking the button whose label matches a localized key.
 */
package com.telvonix.sdk.uc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.uc.gamesdk.UCGameSdk;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.module.TPFPlatform;
import com.telvonix.sdk.module.TPFPluginLogin;
import com.telvonix.sdk.module.TPFPluginPay;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.net.login.TPFLogin;
import com.telvonix.sdk.unity.TPFUnitySdk;
import com.telvonix.sdk.util.LocaleUtils;
import com.telvonix.sdk.wrap.login.LoginWrapSdk;
import com.telvonix.sdk.wrap.login.Utils;
import com.telvonix.sdk.wrap.login.helper.CloseAccountHelper;
import com.telvonix.sdk.wrap.login.ui.CloseAccountProtocolActivity;
import com.telvonix.sdk.wrap.login.ui.TipsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

// The UC channel from TPFSdk.init on the shipped assets, against the stub server.
@RunWith(RobolectricTestRunner.class)
public class UCChannelTest {
    /**
     * Created fresh in setUp and stopped in tearDown; unreachableServerFailsLogin stops it early
     * so that requests fail.
     */
    private StubServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * A copy-on-write list, so result() can scan and remove while the listener appends; a scan
     * works on a snapshot and sees new events only on the next poll.
     */
    private final List<String[]> events = new CopyOnWriteArrayList<>();
    /**
     * One-slot holder for the closeAccount callbacks: it gets the extra on success and null
     * otherwise, so await(() -> closed[0]) waits for a successful close.
     */
    private final TPFSdkInfo[] closed = new TPFSdkInfo[1];

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // a new UCSDK per test: its init state and sid are the test's own
        Field f = UCSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Clears any bearer token a previous test left behind;
        // calmPeriodLoginEndsWhenTheRevokeFails sets it to "unknown".
        TPFLogin.getInstance().setBearerToken(null);
        // Each test instance registers a listener that feeds its own events list.
        TPFUnitySdk.getInstance().addListener((k, v) -> events.add(new String[]{k, v}));
    }

    @After
    public void tearDown() {
        // Runs pending main-thread work before the activity is destroyed, so posted callbacks do
        // not land on a destroyed activity.
        shadowOf(Looper.getMainLooper()).idle();
        // unregisters the UC receiver through the activity listener
        controller.destroy();
        server.stop();
    }

    /**
     * With agreed true, the consent flag is written to the "tpf_sdk" preferences before init, so
     * init already sees consent; with false the test must call agreeProtocol itself.
     */
    private void start(boolean agreed) {
        if (agreed) {
            RuntimeEnvironment.getApplication().getSharedPreferences("tpf_sdk", 0).edit()
                    .putString("KEY_AGREE_PROTOCOL", "true").commit();
        }
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        TPFSdk.getInstance().init(activity);
        // Both hosts are replaced only after init, so requests made later by login and pay go to
        // the server's URL.
        TPFUrl.Host.TPF_LOGIN_AUTH = TPFUrl.Host.TPF_PAY = server.url();
    }

    /**
     * Polls every 20 ms for up to 5000 ms. Each round first idles the main looper so that posted
     * callbacks run, then returns the first non-null value. Because the deadline is checked after
     * the call, a value that arrives in the last round still counts; after that, "timed out" fails
     * the test.
     */
    private static <T> T await(Callable<T> c) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = c.call();
            if (t != null) return t;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Removing the matched event lets a second call for the same key find the next one, which the
     * two-result loop in pluginAndQqPaysAnswerUnpaid depends on.
     */
    private JSONObject result(String event) throws Exception {
        return await(() -> {
            for (String[] e : events) {
                if (e[0].equals(event)) {
                    events.remove(e);
                    return new JSONObject(e[1]);
                }
            }
            return null;
        });
    }

    // the next page the game activity started
    private <A extends Activity> A page(Class<A> cls) throws Exception {
        // getNextStartedActivity consumes the intent, so a later assertNull on it checks that
        // nothing else was started.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String msg(Activity page) {
        return text(page.findViewById(android.R.id.content));
    }

    /**
     * Depth-first concatenation of all TextView text without separators; Buttons are skipped even
     * though they extend TextView, so labels never appear in msg(). For example, "a" and "b" give
     * "ab".
     */
    private static String text(View v) {
        if (v instanceof TextView && !(v instanceof Button)) return ((TextView) v).getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Depth-first search that clicks the first Button whose label equals the localized key and
     * then stops; it returns false when no button matches.
     */
    private static boolean click(View v, String key) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(LocaleUtils.localized(key))) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), key)) return true;
        }
        return false;
    }

    private void click(Activity page, String key) {
        assertTrue(key, click(page.getWindow().getDecorView(), key));
    }

    /**
     * Asserts that the login call is accepted, then waits for its OnLoginResult.
     */
    private JSONObject login() throws Exception {
        assertTrue(TPFUser.getInstance().login());
        return result("OnLoginResult");
    }

    private void closeAccount() throws Exception {
        // The callback keeps only a successful extra, leaving closed[0] null on failure.
        LoginWrapSdk.INSTANCE.closeAccount(true, (success, extra) -> closed[0] = success ? extra : null);
    }

    @Test
    public void loginWaitsForConsentAndInitThenReportsTheUser() throws Exception {
        // Without consent, login returns true but nothing is reported until agreeProtocol; after
        // consent the queued login completes.
        start(false);
        assertTrue(TPFUser.getInstance().login());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        TPFSdk.getInstance().agreeProtocol();
        JSONObject r = result("OnLoginResult");
        assertEquals("4", r.getString("ErrorCode"));
        JSONObject extra = r.getJSONObject("Extra");
        assertTrue(extra.getString("UserId").startsWith("10"));
        assertFalse(extra.getString("Token").isEmpty());
        assertEquals("18", extra.getString("ChannelId"));
        JSONObject detail = extra.getJSONObject("SdkLoginDetail");
        // ucUid is "uc" followed by the same UserId, and m4399Uid is empty.
        assertEquals("uc" + extra.getString("UserId"), detail.getString("ucUid"));
        assertEquals("", detail.getString("m4399Uid"));
    }

    @Test
    public void loginBeforeAFailedInitFails() throws Exception {
        start(false);
        // UC_GameId is changed before agreeProtocol, so the init that runs after consent uses "0";
        // the queued login then reports ErrorCode 5.
        TPFSdk.getInstance().getTpfConfig().put("UC_GameId", "0");
        assertTrue(TPFUser.getInstance().login());
        TPFSdk.getInstance().agreeProtocol();
        assertEquals("5", result("OnLoginResult").getString("ErrorCode"));
    }

    @Test
    public void emptyTokenFailsWith15002() throws Exception {
        start(true);
        TPFSdkInfo request = new TPFSdkInfo();
        request.put("SdkLoginDetail", "{\"SdkToken\":\"\"}");
        // Calls channelAuth directly with an empty SdkToken, skipping the UC login; the test
        // expects SdkErrCode 15002.
        TPFLogin.getInstance().channelAuth(request.toString());
        JSONObject r = result("OnLoginResult");
        assertEquals("5", r.getString("ErrorCode"));
        assertEquals("15002", r.getString("SdkErrCode"));
    }

    @Test
    public void unreachableServerFailsLogin() throws Exception {
        start(true);
        // Stops the server before login; the test expects SdkErrCode -1.
        server.stop();
        JSONObject r = login();
        assertEquals("5", r.getString("ErrorCode"));
        assertEquals("-1", r.getString("SdkErrCode"));
    }

    @Test
    public void bannedAccountSeesReasonAndEndThenLoginFails() throws Exception {
        // The ban ends 86400000 ms (24 h) from now, and the message must contain that end
        // formatted by Utils.time2String.
        long end = System.currentTimeMillis() + 86400000L;
        server.banAccount("{\"lockType\":1,\"lockReason\":\"cheating\"}", end);
        start(true);
        TPFUser.getInstance().login();
        TipsActivity tips = page(TipsActivity.class);
        String msg = msg(tips);
        assertTrue(msg, msg.contains("cheating") && msg.contains(Utils.time2String(end)));
        // only the buttons answer the page
        tips.onBackPressed();
        assertFalse(tips.isFinishing());
        assertTrue(events.isEmpty());
        // Only the OK button ends the page, and only then does OnLoginResult arrive with
        // SdkErrCode 15102.
        click(tips, "login_wrap_ok");
        JSONObject r = result("OnLoginResult");
        assertEquals("5", r.getString("ErrorCode"));
        assertEquals("15102", r.getString("SdkErrCode"));
    }

    @Test
    public void frozenAccountSeesTipsThenLoginFails() throws Exception {
        server.freezeAccount();
        start(true);
        TPFUser.getInstance().login();
        TipsActivity tips = page(TipsActivity.class);
        // The message must equal the localized frozen-period text exactly, with nothing added.
        assertEquals(LocaleUtils.localized("login_wrap_frozen_period_tips"), msg(tips));
        click(tips, "login_wrap_ok");
        assertEquals("15016", result("OnLoginResult").getString("SdkErrCode"));
    }

    @Test
    public void minorNotAllowedSeesServerTipsThenLoginFails() throws Exception {
        server.markMinor("no play after 22:00");
        start(true);
        TPFUser.getInstance().login();
        TipsActivity tips = page(TipsActivity.class);
        // The server's tip is shown verbatim; the login then fails with ErrorCode 5 and SdkErrCode
        // 0.
        assertEquals("no play after 22:00", msg(tips));
        click(tips, "login_wrap_ok");
        JSONObject r = result("OnLoginResult");
        assertEquals("5", r.getString("ErrorCode"));
        assertEquals("0", r.getString("SdkErrCode"));
    }

    @Test
    public void closeAccountNeedsLoginThenClosesAndNextLoginIsInCalmPeriod() throws Exception {
        start(true);
        closeAccount();
        // Before any login, closing only shows the login-first toast and starts no page.
        assertEquals(LocaleUtils.localized("login_wrap_login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("4", login().getString("ErrorCode"));
        // A separate holder, because closed stores null on failure, which could not be told apart
        // from no answer; here the back press must answer false.
        Boolean[] answer = new Boolean[1];
        LoginWrapSdk.INSTANCE.closeAccount(true, (success, extra) -> answer[0] = success);
        page(CloseAccountProtocolActivity.class).onBackPressed();
        assertEquals(false, answer[0]);
        closeAccount();
        click(page(CloseAccountProtocolActivity.class), "login_wrap_close_account_confirm");
        // Confirming on the protocol page closes the account, and the returned extra has logout
        // true.
        assertTrue(await(() -> closed[0]).getBoolean("logout"));
        TPFUser.getInstance().login();
        TipsActivity tips = page(TipsActivity.class);
        // The next login opens tips while deleteStatus is 2, and the message must contain "7";
        // continue lets the login succeed.
        assertEquals(2, CloseAccountHelper.INSTANCE.getDeleteStatus());
        assertTrue(msg(tips).contains("7"));
        click(tips, "login_wrap_continue");
        assertEquals("4", result("OnLoginResult").getString("ErrorCode"));
    }

    @Test
    public void calmPeriodLoginRevokesTheClose() throws Exception {
        start(true);
        login();
        // Closes through TPFLogin directly, without the protocol page; the extra must carry
        // deleteStatus 2.
        TPFLogin.getInstance().closeAccount((success, extra) -> closed[0] = success ? extra : null);
        assertEquals(2, (int) await(() -> closed[0]).getInt("deleteStatus"));
        TPFUser.getInstance().login();
        // Revoke opens a second TipsActivity, and its OK finishes the login; the revoke_success
        // toast follows and deleteStatus returns to 0.
        click(page(TipsActivity.class), "login_wrap_revoke");
        click(page(TipsActivity.class), "login_wrap_ok");
        assertEquals("4", result("OnLoginResult").getString("ErrorCode"));
        assertEquals(LocaleUtils.localized("login_wrap_revoke_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, CloseAccountHelper.INSTANCE.getDeleteStatus());
        // the server forgot the close: the next login opens no tips
        assertEquals("4", login().getString("ErrorCode"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void calmPeriodLoginEndsWhenTheRevokeFails() throws Exception {
        start(true);
        login();
        TPFLogin.getInstance().closeAccount((success, extra) -> closed[0] = success ? extra : null);
        await(() -> closed[0]);
        TPFUser.getInstance().login();
        click(page(TipsActivity.class), "login_wrap_revoke");
        // The token is set to "unknown" between the revoke click and OK; the test expects the
        // revoke_fail toast, deleteStatus still 2, and the login still ErrorCode 4.
        TPFLogin.getInstance().setBearerToken("unknown");
        click(page(TipsActivity.class), "login_wrap_ok");
        assertEquals("4", result("OnLoginResult").getString("ErrorCode"));
        assertEquals(LocaleUtils.localized("login_wrap_revoke_fail"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CloseAccountHelper.INSTANCE.getDeleteStatus());
    }

    @Test
    public void qqLoginReachesTheGameThroughTheServer() throws Exception {
        start(true);
        // QQ login with an empty info object must reach the game with a server UserId.
        TPFPlatform.getInstance().login(TPFPlatform.PLATFORM_ID_QQ, new TPFSdkInfo());
        JSONObject r = result("OnLoginResult");
        assertEquals("4", r.getString("ErrorCode"));
        assertTrue(r.getJSONObject("Extra").getString("UserId").startsWith("10"));
        // through the platform's callback, not UC's (which adds its SdkLoginDetail)
        assertFalse(r.getJSONObject("Extra").has("SdkLoginDetail"));
    }

    @Test
    public void oneKeyLoginReachesTheGameAndABanShowsFirst() throws Exception {
        start(true);
        // One-key login with 0. After it succeeds, the server bans the account, and the second
        // login must show the ban tips before failing with 15102.
        TPFPluginLogin.getInstance().login(0);
        JSONObject r = result("OnLoginResult");
        assertEquals("4", r.getString("ErrorCode"));
        assertTrue(r.getJSONObject("Extra").getString("UserId").startsWith("10"));
        assertFalse(r.getJSONObject("Extra").has("SdkLoginDetail"));
        server.banAccount("{\"lockType\":1,\"lockReason\":\"cheating\"}", System.currentTimeMillis() + 86400000L);
        TPFPluginLogin.getInstance().login(0);
        click(page(TipsActivity.class), "login_wrap_ok");
        assertEquals("15102", result("OnLoginResult").getString("SdkErrCode"));
    }

    @Test
    public void officialLoginWithoutExtensionTakesTheRequestsAccount() throws Exception {
        start(true);
        // With tpf_official set, the result is built from the request and the server response
        // passed straight to onChannelAuthSuccess. Its msgContent is itself a JSON string with
        // errCode 0, and Extra.Account must come from the request's "a1".
        TPFSdk.getInstance().getTpfConfig().put("tpf_official", "true");
        JSONObject content = new JSONObject("{\"meta\":{\"errCode\":0},\"data\":{\"serverData\":{\"id\":\"7\",\"token\":\"t\"}}}");
        LoginWrapSdk.INSTANCE.onChannelAuthSuccess(new TPFSdkInfo("{\"account\":\"a1\"}"), 0,
                new JSONObject().put("code", 0).put("msgContent", content.toString()).toString());
        JSONObject r = result("OnLoginResult");
        assertEquals("4", r.getString("ErrorCode"));
        assertEquals("a1", r.getJSONObject("Extra").getString("Account"));
    }

    @Test
    public void pluginAndQqPaysAnswerUnpaid() throws Exception {
        start(true);
        // The same order goes to both pay paths, and the loop reads two OnPayResult events. Both
        // are expected to be identical, so their order does not matter.
        TPFSdkInfo order = new TPFSdkInfo("{\"OrderId\":\"o4\"}");
        assertTrue(TPFPluginPay.getInstance().pay(order));
        TPFPlatform.getInstance().pay(TPFPlatform.PLATFORM_ID_QQ, order);
        for (int i = 0; i < 2; i++) {
            JSONObject r = result("OnPayResult");
            assertEquals("11", r.getString("ErrorCode"));
            assertEquals("unpaid", r.getString("ErrorMsg"));
            assertEquals("o4", r.getString("OrderId"));
        }
    }

    /**
     * ProductId is fixed to gem_60, and Amount is left out when amount is null.
     */
    private JSONObject pay(String orderId, String amount) throws Exception {
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("OrderId", orderId);
        info.put("ProductId", "gem_60");
        if (amount != null) info.put("Amount", amount);
        assertTrue(TPFPay.getInstance().pay(info));
        return result("OnPayResult");
    }

    @Test
    public void payIsUnpaidUntilApproved() throws Exception {
        start(true);
        // o1 was never approved, so it stays unpaid with 11; only o2 is approved in UCGameSdk
        // before its pay.
        assertEquals("11", pay("o1", "600").getString("ErrorCode"));
        UCGameSdk.defaultSdk().approvePayment("o2");
        // "6.00" even where the decimal separator is a comma
        Locale locale = Locale.getDefault();
        // The default locale is swapped only around this pay and restored in finally, so later
        // tests keep the original locale.
        Locale.setDefault(Locale.GERMANY);
        JSONObject r;
        try {
            r = pay("o2", "600");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("10", r.getString("ErrorCode"));
        assertEquals("o2", r.getString("OrderId"));
        assertEquals("gem_60", r.getString("ProductId"));
        // The game still gets the Amount it sent, "600".
        assertEquals("600", r.getString("Amount"));
    }

    @Test
    public void payWithoutAmountFails() throws Exception {
        start(true);
        // A pay without Amount is answered with ErrorCode -4.
        assertEquals("-4", pay("o3", null).getString("ErrorCode"));
    }

    @Test
    public void logoutExitAndRealName() throws Exception {
        start(true);
        TPFUser user = TPFUser.getInstance();
        // Logout, exit and real-name register each answer with their own code (8, 33 and 10064)
        // before any login.
        assertTrue(user.logout());
        assertEquals("8", result("OnLogoutResult").getString("ErrorCode"));
        assertTrue(user.exit());
        assertEquals("33", result("OnExitResult").getString("ErrorCode"));
        assertTrue(user.realNameRegister(new TPFSdkInfo()));
        assertEquals("10064", result("OnRealNameVerifyResult").getString("ErrorCode"));
        // the server answers from the UC sid of the login
        login();
        // After login(), the anti-addiction query returns ErrorCode 0 and realName true.
        assertTrue(user.queryAntiAddiction(new TPFSdkInfo()));
        JSONObject r = result("OnRealNameVerifyResult");
        assertEquals("0", r.getString("ErrorCode"));
        assertTrue(r.getBoolean("realName"));
    }
}
