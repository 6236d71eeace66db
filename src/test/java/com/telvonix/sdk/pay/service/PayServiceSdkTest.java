/*
 * Robolectric tests of the order-confirm dialog that PayServiceSdk.confirmOrder shows, with hosts
 * pointed at a local StubServer. A listener, added once per JVM, collects the game's ConfirmOrder
 * results. Tests move the main looper's clock and use settle to wait for HTTP threads, then check
 * the back-button countdown, codes 50 (delivered), 51 (never delivered or query failed) and 52
 * (gave up), and the window width. Each order gets a fresh id from nanoTime, so one test's server
 * state cannot match another's.
 */
package com.telvonix.sdk.pay.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.unity.TPFUnitySdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayServiceSdkTest {
    // the game's ConfirmOrder results
    private static final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Without this guard each test would add one more listener, and every event would be recorded
     * several times.
     */
    private static boolean listening;
    private final TPFSdkInfo order = new TPFSdkInfo();
    private Activity activity;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        if (!listening) {
            listening = true;
            TPFUnitySdk.getInstance().addListener((key, value) -> {
                if (key.equals("OnCommonResult") && value.contains("CommonEventKey_ConfirmOrder")) {
                    events.add(value);
                }
            });
        }
        events.clear();
        // the loading mark would turn forever, each frame moving the clock
        ValueAnimator.setDurationScale(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TPFSdk.getInstance().init(activity);
        server = new StubServer();
        TPFUrl.Host.TPF_LOGIN_AUTH = TPFUrl.Host.TPF_PAY = server.url();
        order.put("OrderId", "o" + System.nanoTime());
    }

    @After
    public void tearDown() throws Exception {
        // Cancelling the wait stops queries for this order before the server goes away.
        PayServiceSdk.INSTANCE.onCancelWait(order);
        settle();
        server.stop();
    }

    private OrderConfirmDialog confirm() {
        PayServiceSdk.INSTANCE.confirmOrder(order);
        shadowOf(getMainLooper()).idle();
        return (OrderConfirmDialog) ShadowDialog.getLatestDialog();
    }

    // waits for the queries on the wire, then runs their answers
    private void settle() throws Exception {
        // Waits at most 5 s of real time while a thread named "TPF.Http" exists, then idles even
        // if one remains.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("TPF.Http"))) {
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String code() throws Exception {
        // Only the latest ConfirmOrder event's ErrorCode is checked.
        return new JSONObject(events.get(events.size() - 1)).getString("ErrorCode");
    }

    private String text(OrderConfirmDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void backButtonCountsDownThenEnables() {
        OrderConfirmDialog dialog = confirm();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.tpf_dialog_confirm_order_title), text(dialog, R.id.tilte));
        assertFalse(dialog.findViewById(R.id.back_btn).isEnabled());
        // the first tick comes a frame after show: 9.97 s left shows as 9
        assertEquals(activity.getString(R.string.tpf_dialog_confirm_order_back_count_down, 9), text(dialog, R.id.back_btn));
        // Ten seconds on the looper clock run out the countdown.
        idle(10);
        assertTrue(dialog.findViewById(R.id.back_btn).isEnabled());
        assertEquals(activity.getString(R.string.tpf_dialog_confirm_order_back), text(dialog, R.id.back_btn));
    }

    @Test
    public void deliveredOrderClosesDialogWith50() throws Exception {
        OrderConfirmDialog dialog = confirm();
        settle();
        assertTrue(events.isEmpty());
        server.markOrderPaid(order.getString("OrderId"));
        // Advancing 2 s lets the next query run and see the order as paid.
        idle(2);
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("50", code());
    }

    @Test
    public void givingUpStopsQueriesWith52() throws Exception {
        OrderConfirmDialog dialog = confirm();
        idle(10);
        settle();
        dialog.findViewById(R.id.back_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("52", code());
        // paid later: no query asks any more
        server.markOrderPaid(order.getString("OrderId"));
        // Sixty more seconds still leave only the one event from giving up.
        idle(60);
        settle();
        assertEquals(1, events.size());
    }

    @Test
    public void neverDeliveredGives51AfterLastQuery() throws Exception {
        OrderConfirmDialog dialog = confirm();
        // Twenty-nine rounds of answering queries and advancing 2 s produce no result; the answer
        // to the last query, run by the settle after the loop, closes the dialog with 51.
        for (int i = 1; i < 30; i++) {
            settle();
            idle(2);
        }
        assertTrue(events.isEmpty());
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("51", code());
    }

    @Test
    public void failedQueryGives51() throws Exception {
        // An unknown path makes the first query fail, and that alone gives 51.
        TPFUrl.Host.TPF_PAY = server.url() + "/missing";
        OrderConfirmDialog dialog = confirm();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("51", code());
    }

    @Test
    public void windowIs60PercentWideUnlessPortrait() {
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        // the shipped config says landscape
        assertEquals((int) (Math.max(m.widthPixels, m.heightPixels) * 0.6), confirm().getWindow().getAttributes().width);
        TPFSdk.getInstance().getTpfConfig().put("tpf_orientation", "portrait");
        assertEquals((int) (Math.min(m.widthPixels, m.heightPixels) * 0.8), confirm().getWindow().getAttributes().width);
    }
}
