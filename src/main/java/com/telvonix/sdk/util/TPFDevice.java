/*
 * Collects device facts for the SDK: brand, model, storage, brightness, network state, time zone
 * and several ids. The ids and the emulator check return fixed values ("0", "" or false) until
 * TPFSdk reports protocol consent. The udid and the android id are cached in volatile fields and
 * persisted in SPUtils under fixed keys, so later launches read the stored value. The OAID comes
 * from that cache or from an asynchronous provider that init starts.
 */
package com.telvonix.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.telvonix.sdk.R;
import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.listen.IOaidUpdater;
import com.telvonix.sdk.module.TPFCloudGame;
import com.telvonix.sdk.module.TPFSyOaid;
import com.telvonix.sdk.util.softinput.SoftInputHelper;

import java.util.TimeZone;
import java.util.UUID;

/**
 * Get device information
 * Static device facts, with the lazily computed ones cached in volatile fields. Ids are gated
 * by protocol consent.
 */
public class TPFDevice {

    private static final String logTag = "TPFDevice";

    /**
     * Null until the first check after consent, then fixed for the rest of the process.
     */
    private static volatile Boolean emulator;
    private static volatile String androidId;
    private static volatile String udid;
    /**
     * Empty until init finds a cached value or the provider callback arrives.
     */
    private static volatile String oaid = "";


    /**
     * Package-private; the OAID callback uses it, and it returns the value just stored.
     */
    static String setOAID(String oaid) {
        TPFDevice.oaid = oaid;
        return TPFDevice.oaid;
    }

    /**
     * get OAID
     */
    public static String getOAID() {
        return oaid;
    }

    /**
     * get system brightness
     *
     * @return The returned brightness range is 0-1, where one is the maximum, which is usually set to 255
     */
    public static float getBrightness() {
        // Example: a raw setting of 128 with a maximum of 255 gives about 0.502.
        int max = getMaxBrightness();

        ContextWrapper application = TPFSdk.getInstance().getApplication();
        int brightness;
        try {
            brightness = Settings.System.getInt(application.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting reads as 0 rather than raising an error.
            return 0f;
        }
        return brightness * 1.0f / max;
    }

    /**
     * get device brand
     */
    public static String getDeviceBrand() {
        // Cloud takes precedence over emulator, and both over the real brand.
        if (TPFCloudGame.getInstance().isRunningCloud()) {
            return "cloud";
        }
        if (isEmulator()) {
            return "emulator";
        }
        return Build.BRAND;
    }

    /**
     * get imei
     */
    public static String getImei() {
        return "";
    }

    /**
     * get the available storage space
     */
    public static long getInternalAvailableSize() {
        return getAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    /**
     * get the network type
     */
    public static String getNetworkType() {
        return NetworkUtils.getNetworkType();
    }

    /**
     * Get system model
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Get system version
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get unique device identification
     */
    public static String getUniqueDeviceId(boolean nonReset) {
        if (!TPFSdk.getInstance().isAgreeProtocol()) {
            return "0";
        }
        // A resettable request always makes a new udid, which also replaces the cached and stored
        // one.
        if (!nonReset) {
            return generateUdid();
        }
        // Get the udid in memory first
        if (udid == null) {
            synchronized (TPFDevice.class) {
                if (udid == null) {
                    // If the udid in memory is empty, get the udid in persistent storage
                    String storageUdid = SPUtils.getInstance().getString("KEY_UDID", null);
                    if (storageUdid == null) {
                        // If there is no persistent Udid, generate Udid
                        return generateUdid();
                    }
                    udid = storageUdid;
                }
            }
        }
        return udid;
    }

    /**
     * Initialize device resources
     */
    public static void init() {
        String oaidCache = SPUtils.getInstance().getString("KEY_OAID", null);
        // A cached OAID skips the provider entirely; otherwise getOAID returns "" until the
        // callback fires.
        if (oaidCache == null) {
            TPFSyOaid.getInstance().init();
            TPFSyOaid.getInstance().getOAID(new IOaidUpdater() {
                @Override
                public void onOaidUpdate(String oaid) {
                    TPFLog.d(logTag, "sy--oaid=" + oaid);
                    setOAID(oaid);
                    SPUtils.getInstance().put("KEY_OAID", oaid);
                }
            });
        } else {
            TPFLog.d(logTag, "oaid_cache=" + oaidCache);
            oaid = oaidCache;
        }
    }

    /**
     * whether is emulator
     */
    public static boolean isEmulator() {
        if (!TPFSdk.getInstance().isAgreeProtocol()) return false;
        if (emulator == null) {
            // Any match on these build values marks an emulator without further checks.
            boolean isEmu = Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase().contains("vbox")
                    || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT);

            if (isEmu) {
                emulator = true;
            } else {
                // Otherwise a device where no activity can handle a dial intent for a tel URI is
                // treated as an emulator.
                Intent intent = new Intent();
                intent.setData(Uri.parse("tel:123456"));
                intent.setAction(Intent.ACTION_DIAL);
                emulator = intent.resolveActivity(TPFSdk.getInstance().getApplication().getPackageManager()) == null;
            }
        }
        return emulator;
    }

    /**
     * whether network is available
     */
    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    /**
     * is tablet
     */
    public static boolean isTablet() {
        return TPFSdk.getInstance().getApplication().getResources().getBoolean(R.bool.tpf_is_tablet);
    }

    /**
     * set application screen brightness(Only take effect within an application)
     *
     * @param brightness The parameter range is recommended to be 0-1, 0 is the minimum value, 1 is the maximum value
     */
    public static void setAppScreenBrightness(final float brightness) {
        // Window attributes are changed on the main thread, and the change applies only to the
        // current activity's window.
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = TPFSdk.getInstance().getContext();
                WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                attributes.screenBrightness = brightness;
                activity.getWindow().setAttributes(attributes);
            }
        });
    }

    private static SoftInputHelper softInputHelper;

    /**
     * show soft input for edit text
     */
    public static void showSoftInput(String tag) {
        // Created lazily and reused for every later call.
        if (softInputHelper == null) {
            softInputHelper = new SoftInputHelper();
        }
        softInputHelper.show(tag);
    }

    /**
     * get time zone
     */
    public static String timezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Sets the cached field and the stored copy together so both sources agree.
     */
    private static String saveUdid(String prefix, String source) {
        udid = makeDeviceId(prefix, source);
        SPUtils.getInstance().put("KEY_UDID", udid);
        return udid;
    }

    private static String generateUdid() {
        try {
            String androidId = getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                // Prefix "2" marks an id derived from the android id; "9" marks a random one, used
                // when the android id is empty or reading it throws.
                return saveUdid("2", androidId);
            }
        } catch (Exception ignored) {
        }
        return saveUdid("9", "");
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        if (!TPFSdk.getInstance().isAgreeProtocol()) {
            return "";
        }
        // The whole lookup is locked, so Settings is queried by at most one thread at a time.
        synchronized (TPFDevice.class) {
            if (androidId == null) {
                String storageId = SPUtils.getInstance().getString("KEY_ANDROID_ID", null);
                if (storageId == null) {
                    storageId = Settings.Secure.getString(
                            TPFSdk.getInstance().getApplication().getContentResolver(),
                            Settings.Secure.ANDROID_ID
                    );
                    // Null and two fixed values are replaced by an empty string, which is still
                    // persisted, so the Settings query runs at most once while the stored value
                    // survives.
                    if (storageId == null ||
                            ("9774d56d682e549c".equals(storageId)) ||
                            ("0000000000000000".equals(storageId))) {
                        storageId = "";
                    }
                    SPUtils.getInstance().put("KEY_ANDROID_ID", storageId);
                }
                androidId = storageId;
            }
        }
        return androidId;
    }

    /**
     * Generate device id
     *
     * @param prefix Device id prefix
     * @param source Source for a name-based device id, or an empty string for a random one
     */
    private static String makeDeviceId(String prefix, String source) {
        if (source.equals("")) {
            // A random UUID without dashes, so the result is the prefix plus 32 hex digits, 33
            // characters in all.
            return prefix + UUID.randomUUID().toString().replace("-", "");
        }
        // A name-based UUID built from the source bytes in the platform default charset, so the
        // same android id always yields the same udid.
        return prefix + UUID.nameUUIDFromBytes(source.getBytes()).toString().replace("-", "");
    }

    /**
     * get available bytes
     */
    private static long getAvailableBytes(String absolutePath) {
        // An empty path yields 0 instead of reaching StatFs.
        if (TextUtils.isEmpty(absolutePath)) return 0L;

        StatFs fileStats = new StatFs(absolutePath);
        return fileStats.getAvailableBytes();
    }

    private static int getMaxBrightness() {
        try {
            // Reads the BRIGHTNESS_ON field by reflection; if it is absent or inaccessible, 255 is
            // used as the maximum.
            return (Integer) PowerManager.class.getDeclaredField("BRIGHTNESS_ON").get(null);
        } catch (Exception e) {
            TPFLog.e(logTag, e.getMessage());
            return 255;
        }
    }
}
