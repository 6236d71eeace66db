/*
 * Exercises TPFDevice, KeyboardHelper, ApkUtils and ResourceUtils through TPFSdk on a Robolectric
 * activity, observing what reaches the game as OnCommonResult events. A listener is registered
 * once, guarded by a static flag, and appends every OnCommonResult payload to a static list. setUp
 * clears that list after init, so each test sees only its own events, and sent() filters them by
 * CommonEventKey. Private static state is reached through ReflectionHelpers, and tests that change
 * Build fields or the cloud facade restore them in finally blocks.
 */
package com.telvonix.sdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telvonix.sdk.R;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.facade.ICloudGame;
import com.telvonix.sdk.module.TPFCloudGame;
import com.telvonix.sdk.module.TPFSyOaid;
import com.telvonix.sdk.unity.TPFUnitySdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import stub.plugin.StubOaid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Static, because the listener is added only once, while each test gets a new DeviceTest
     * instance.
     */
    static final List<JSONObject> events = new ArrayList<>();
    static boolean listening;
    ActivityController<Activity> controller;
    Activity activity;
    TPFSdk sdk = TPFSdk.getInstance();

    @Before
    public void setUp() {
        if (!listening) {
            listening = true;
            TPFUnitySdk.getInstance().addListener((k, v) -> {
                try {
                    if ("OnCommonResult".equals(k)) events.add(new JSONObject(v));
                } catch (Exception e) {
                    // The listener lambda cannot throw the checked JSONException, so it is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            });
        }
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        sdk.init(activity);
        // Cleared after init, so events sent during init are not counted.
        events.clear();
    }

    List<JSONObject> sent(String key) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : events) if (key.equals(o.optString("CommonEventKey"))) l.add(o);
        return l;
    }

    /**
     * KeyboardHeight from each keyboard event's Extra, in the order the events were sent.
     */
    List<Integer> heights() {
        List<Integer> l = new ArrayList<>();
        for (JSONObject o : sent("CommonEventKey_Keyboard_Height"))
            l.add(o.optJSONObject("Extra").optInt("KeyboardHeight"));
        return l;
    }

    /**
     * Applies window insets whose IME bottom is h to the decor view, the way a keyboard of height
     * h would.
     */
    void ime(int h) {
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, h)).build());
    }

    @Test
    public void keyboardHeightReachesGameOncePerChange() {
        sdk.registerSoftInputChanged();
        ime(300);
        ime(300);
        ime(0);
        // The repeated 300 gives no second event, so 300, 300, 0 yield only [300, 0].
        assertEquals(List.of(300, 0), heights());
        sdk.unregisterSoftInputChanged();
        ime(500);
        // After unregistering, 500 is not reported and the count stays 2.
        assertEquals(2, heights().size());
    }

    @Test
    public void specialModelMeasuresWithPopup() {
        String model = Build.MODEL;
        int sdkInt = Build.VERSION.SDK_INT;
        // With MODEL set to V1916A, registering must show a KeyboardPopup; the original value is
        // restored in finally.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "V1916A");
        try {
            sdk.registerSoftInputChanged();
            shadowOf(Looper.getMainLooper()).idle();
            // KeyboardHelper keeps the popup only through a static WeakReference, read here with
            // get().
            KeyboardPopup popup = ReflectionHelpers.<java.lang.ref.WeakReference<KeyboardPopup>>getStaticField(
                    KeyboardHelper.class, "popupRef").get();
            assertTrue(popup.isShowing());
            // Robolectric's visible frame is the display: a keyboard shortens it
            Display display = ShadowDisplay.getDefaultDisplay();
            Rect r = new Rect();
            display.getRectSize(r);
            // Whatever the display height H is, the visible frame becomes H - 400, and a global
            // layout on the popup's content view must report 400.
            shadowOf(display).setHeight(r.height() - 400);
            popup.getContentView().getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(400, (int) heights().get(heights().size() - 1));
            sdk.unregisterSoftInputChanged();
            assertFalse(popup.isShowing());
            // registered again: a resume opens one popup
            sdk.registerSoftInputChanged();
            shadowOf(Looper.getMainLooper()).idle();
            // Re-registering plus a pause and resume must leave exactly one popup window, counted
            // by its decor view's class name.
            controller.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            int popups = 0;
            for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (v.getClass().getName().endsWith("PopupDecorView")) popups++;
            }
            assertEquals(1, popups);
            sdk.unregisterSoftInputChanged();
            // below API 30 it listens to global layout, as every model does, until unregistered
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
            sdk.registerSoftInputChanged();
            assertNotNull(ReflectionHelpers.getStaticField(KeyboardHelper.class, "layoutListener"));
            sdk.unregisterSoftInputChanged();
            assertNull(ReflectionHelpers.getStaticField(KeyboardHelper.class, "layoutListener"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        }
    }

    @Test
    public void softInputFinishSendsTagAndText() throws Exception {
        // The dialog is shown through the main looper, so the looper is idled before it is
        // fetched.
        TPFDevice.showSoftInput("name");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText("hello");
        // Finish sends one CommonEventKey_SoftInput event with the Tag passed to showSoftInput and
        // the typed Text, then dismisses the dialog.
        d.findViewById(R.id.finish_btn).performClick();
        JSONObject extra = sent("CommonEventKey_SoftInput").get(0).getJSONObject("Extra");
        assertEquals("name", extra.getString("Tag"));
        assertEquals("hello", extra.getString("Text"));
        assertFalse(d.isShowing());
        // the keyboard's Done key finishes it once
        TPFDevice.showSoftInput("nickname");
        shadowOf(Looper.getMainLooper()).idle();
        d = ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.edit_text);
        edit.setText("Knight_07");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A total of two events means Done added exactly one.
        assertEquals(2, sent("CommonEventKey_SoftInput").size());
        assertEquals("Knight_07", sent("CommonEventKey_SoftInput").get(1).getJSONObject("Extra").getString("Text"));
        assertFalse(d.isShowing());
    }

    @Test
    public void splashShowsAndHidesOnce() {
        View decor = activity.getWindow().getDecorView();
        sdk.showSplash();
        assertNotNull(decor.findViewById(R.id.tpf_splash_img));
        sdk.hideSplash();
        assertNull(decor.findViewById(R.id.tpf_splash_img));
        // A second hideSplash with no splash shown leaves none and does not throw.
        sdk.hideSplash();
        assertNull(decor.findViewById(R.id.tpf_splash_img));
    }

    @Test
    public void oaidAskedOnceThenCachedAndSentToGame() throws Exception {
        // init in setUp found no cached OAID
        StubOaid oaid = ReflectionHelpers.getField(TPFSyOaid.getInstance(), "mFacade");
        // The single request came from setUp's init; the value is returned by getOAID and cached
        // in SPUtils under KEY_OAID.
        assertEquals(1, oaid.requests);
        assertEquals(oaid.oaid, TPFDevice.getOAID());
        assertEquals(oaid.oaid, SPUtils.getInstance().getString("KEY_OAID", null));
        // A second init keeps the same facade and makes no new request.
        TPFDevice.init();
        assertSame(oaid, ReflectionHelpers.getField(TPFSyOaid.getInstance(), "mFacade"));
        assertEquals(1, oaid.requests);
        sdk.getOAID();
        // getOAID sends the value to the game under the oaid field of CommonEventKey_GET_OAID.
        assertEquals(oaid.oaid, sent("CommonEventKey_GET_OAID").get(0).getString("oaid"));
    }

    @Test
    public void deviceIdsFollowConsent() throws Exception {
        // Clears the cached ids so this test computes them from scratch.
        ReflectionHelpers.setStaticField(TPFDevice.class, "udid", null);
        ReflectionHelpers.setStaticField(TPFDevice.class, "androidId", null);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b");
        // Before consent the id is "0"; after agreeProtocol it is "2" plus 32 lowercase hex digits
        // and stays the same across calls.
        assertEquals("0", TPFDevice.getUniqueDeviceId(true));
        sdk.agreeProtocol();
        String id = TPFDevice.getUniqueDeviceId(true);
        assertTrue(id, id.matches("2[0-9a-f]{32}"));
        assertEquals(id, TPFDevice.getUniqueDeviceId(true));
        // without a usable ANDROID_ID each reset gives a new random id
        ReflectionHelpers.setStaticField(TPFDevice.class, "androidId", "");
        String fresh = TPFDevice.getUniqueDeviceId(false);
        assertNotEquals(fresh, TPFDevice.getUniqueDeviceId(false));
        assertNotEquals(id, fresh);
    }

    @Test
    public void tabletAndCloudBrand() throws Exception {
        assertFalse(TPFDevice.isTablet());
        // The sw600dp qualifier alone turns isTablet true.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertTrue(TPFDevice.isTablet());
        // A cloud facade whose isRunningCloud returns true makes the brand "cloud"; the facade is
        // set back to null in finally.
        ReflectionHelpers.setField(TPFCloudGame.getInstance(), "mFacade", new ICloudGame() {
            public boolean isRunningCloud() {
                return true;
            }

            public boolean isSupportMethod(String m) {
                return false;
            }
        });
        try {
            assertEquals("cloud", TPFDevice.getDeviceBrand());
        } finally {
            ReflectionHelpers.setField(TPFCloudGame.getInstance(), "mFacade", null);
        }
    }

    // An APK whose signing block holds pair 0x10000001 = value, read with the given pattern.
    void apk(String value, int pattern) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(1);
        }
        byte[] b = zip.toByteArray();
        // wrap with an offset sets only position and limit, so absolute indexes still address the
        // whole array; getInt at b.length - 6 reads the central-directory offset, and putInt
        // writes into b itself.
        ByteBuffer eocd = ByteBuffer.wrap(b, b.length - 22, 22).order(ByteOrder.LITTLE_ENDIAN);
        int cd = eocd.getInt(b.length - 6);
        byte[] v = value.getBytes();
        // 8 bytes for the leading block size, 12 for the pair's length and id, the value, then 24
        // for the trailing size and the 16-byte magic. For a 16-byte value the capacity is 60, the
        // size 52 (excluding the leading field) and the pair length 20.
        ByteBuffer blk = ByteBuffer.allocate(8 + 12 + v.length + 24).order(ByteOrder.LITTLE_ENDIAN);
        long size = blk.capacity() - 8;
        blk.putLong(size).putLong(4 + v.length).putInt(0x10000001).put(v).putLong(size).put("APK Sig Block 42".getBytes());
        // The block goes in just before the central directory, so the end record's directory
        // offset moves forward by the block's length.
        eocd.putInt(b.length - 6, cd + blk.capacity());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b, 0, cd);
        out.write(blk.array());
        out.write(b, cd, b.length - cd);
        File f = new File(activity.getCacheDir(), "base.apk");
        Files.write(f.toPath(), out.toByteArray());
        activity.getApplicationInfo().sourceDir = f.getPath();
        // The pattern goes into the config before loadApkInfo re-reads the APK, and the cached
        // adId is cleared so that getAdId computes it again.
        sdk.getTpfConfig().put("tpf_payment_pattern", pattern);
        ReflectionHelpers.callStaticMethod(ApkUtils.class, "loadApkInfo");
        ReflectionHelpers.setStaticField(ApkUtils.class, "adId", null);
    }

    @Test
    public void apkChannelDataFollowsPaymentPattern() throws Exception {
        apk("SUB1234AD0000042", -1);
        // Removed before the getters run, so the sub channel must come from the APK.
        sdk.getTpfConfig().remove("tpf_sub_channel_id");
        // With pattern -1, "SUB1234AD0000042" splits into sub channel "SUB1234" and ad id
        // "AD0000042"; with pattern 0 the sub channel is "SUB1234AD".
        assertEquals("AD0000042", ApkUtils.getAdId());
        assertEquals("SUB1234", ApkUtils.getSubChannelId());
        apk("SUB1234AD0000042", 0);
        assertEquals("SUB1234AD", ApkUtils.getSubChannelId());
        // With a value of nine NUL characters, the ad id falls back to the configured
        // tpf_sub_channel_id, "777".
        apk("\0\0\0\0\0\0\0\0\0", 0);
        sdk.getTpfConfig().put("tpf_sub_channel_id", "777");
        assertEquals("777", ApkUtils.getAdId());
        // unsigned, with a comment shorter than the id
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.setComment("SUB1");
            z.putNextEntry(new ZipEntry("classes.dex"));
            z.write(1);
        }
        // Overwrites the same base.apk with an unsigned zip whose comment is "SUB1"; the ad id
        // must still fall back to "777".
        Files.write(new File(activity.getApplicationInfo().sourceDir).toPath(), zip.toByteArray());
        ReflectionHelpers.callStaticMethod(ApkUtils.class, "loadApkInfo");
        ReflectionHelpers.setStaticField(ApkUtils.class, "adId", null);
        assertEquals("777", ApkUtils.getAdId());
    }

    @Test
    public void resourcesByName() {
        // Name lookups must match the R constants, the string found by name must be the finish
        // button's label, and an unknown name gives 0.
        assertEquals(R.layout.tpf_sdk_splash, ResourceUtils.getLayoutIdByName("tpf_sdk_splash"));
        assertEquals(activity.getString(ResourceUtils.getStringIdByName("tpf_sdk_input_finish")),
                ((android.widget.Button) activity.getLayoutInflater().inflate(R.layout.tpf_sdk_fragment_input_dialog, null)
                        .findViewById(R.id.finish_btn)).getText().toString());
        assertEquals(0, ResourceUtils.getLayoutIdByName("no_such_layout"));
    }
}
