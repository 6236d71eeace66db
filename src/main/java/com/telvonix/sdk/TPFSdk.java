/*
 * Keeps one process-wide instance that init binds to the game's activity. Binding reads
 * tpf_sdk.config, starts each module singleton, reports app start and hooks the application's
 * lifecycle, so registered activity listeners hear about the bound activity. The config getters
 * all read the tpfConfig bag loaded in init. Results from login, pay, ads and the rest go through
 * sendResult, which stamps ErrorCode and ErrorMsg into the info and hands its JSON to TPFUnitySdk
 * under an event name. UI work and consent listeners are routed through runOnMainThread.
 */
package com.telvonix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvonix.sdk.bean.Config;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.listen.ITPFAgreeProtocolListener;
import com.telvonix.sdk.listen.TPFDefaultActivityListener;
import com.telvonix.sdk.module.TPFAd;
import com.telvonix.sdk.module.TPFAnalytics;
import com.telvonix.sdk.module.TPFAntiCheat;
import com.telvonix.sdk.module.TPFChannelDist;
import com.telvonix.sdk.module.TPFCloudGame;
import com.telvonix.sdk.module.TPFCrash;
import com.telvonix.sdk.module.TPFEventAgent;
import com.telvonix.sdk.module.TPFOneTouch;
import com.telvonix.sdk.module.TPFPay;
import com.telvonix.sdk.module.TPFPlatform;
import com.telvonix.sdk.module.TPFPluginLogin;
import com.telvonix.sdk.module.TPFPluginPay;
import com.telvonix.sdk.module.TPFShare;
import com.telvonix.sdk.module.TPFSyOaid;
import com.telvonix.sdk.module.TPFUser;
import com.telvonix.sdk.unity.TPFUnitySdk;
import com.telvonix.sdk.util.KeyboardWrapper;
import com.telvonix.sdk.util.SPUtils;
import com.telvonix.sdk.util.TPFDevice;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.util.TPFUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The SDK's entry: binds the game's activity, loads the configs and modules, and sends every
 * result to the game through TPFUnitySdk.
 */
public class TPFSdk {
    private static final String TAG = "TPFSdk";
    private static final String KEY_AGREE_PROTOCOL = "KEY_AGREE_PROTOCOL";

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly built
     * object.
     */
    private static volatile TPFSdk instance;

    /**
     * Filled by setAgreeProtocolListener with no duplicate check, so one listener added twice is
     * kept twice.
     */
    final List<ITPFAgreeProtocolListener> agreeListeners = new ArrayList<>();
    /**
     * Stays null until the first addAgreeProtocolListener, so any code reading it must expect
     * null.
     */
    List<ITPFAgreeProtocolListener> secondaryAgreeListeners;
    /**
     * Non-null while a splash view is attached; showSplash sets it and will not add a second one
     * while it is set.
     */
    View splashView;

    /**
     * Only listeners registered here receive the forwarded events.
     */
    private final List<TPFDefaultActivityListener> activityListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Activity activity;
    private Application application;
    private Intent launchIntent;
    /**
     * An empty bag until init reads tpf_sdk.config, so config getters called earlier return null,
     * 0 or false.
     */
    private TPFSdkInfo tpfConfig = new TPFSdkInfo();
    /**
     * No event types and no plugin switches until updateSdkConfig replaces it.
     */
    private Config sdkConfig = new Config(false, false, false, new HashSet<String>(), new HashMap<String, Boolean>());
    /**
     * The application whose callbacks are already registered, so the same callbacks are not
     * registered twice.
     */
    private Application registeredApplication;

    private TPFSdk() {
    }

    public static TPFSdk getInstance() {
        if (instance == null) {
            synchronized (TPFSdk.class) {
                if (instance == null) {
                    instance = new TPFSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Binds the activity and starts every part of the SDK; again only for another activity.
     */
    public void init(Activity activity) {
        // With the same activity nothing reruns, not even the app_start report; with a different
        // activity every step below runs again, including a new app_start event.
        if (this.activity == activity) {
            return;
        }
        this.activity = activity;
        this.application = activity.getApplication();
        this.launchIntent = activity.getIntent();
        // All three configs are read before any module's init below runs.
        tpfConfig = TPFUtil.getTpfConfig(activity, "tpf_sdk.config");
        TPFUtil.loadSdkConfig();
        TPFFacade.getInstance().loadConfig(activity);

        TPFSyOaid.getInstance().init();
        TPFCloudGame.getInstance().init();
        TPFChannelDist.getInstance().init();
        TPFUser.getInstance().init();
        TPFPay.getInstance().init();
        TPFAd.getInstance().init();
        TPFAnalytics.getInstance().init();
        TPFAntiCheat.getInstance().init();
        TPFCrash.getInstance().init();
        TPFOneTouch.getInstance().init();
        TPFPlatform.getInstance().init();
        TPFPluginLogin.getInstance().init();
        TPFPluginPay.getInstance().init();
        TPFShare.getInstance().init();
        TPFDevice.init();

        TPFEventAgent.init();
        TPFEventAgent.eventReport("app_start", null);
        TPFEventAgent.deeplinkTrack();

        // Callbacks are registered before onCreate goes out; a listener set after this init does
        // not get this onCreate.
        registerLifecycle();
        // Iterating a copy lets a listener add another listener inside its callback without a
        // ConcurrentModificationException; the newly added one is not called this round.
        for (TPFDefaultActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.onCreate();
        }
    }

    /**
     * Forwards the bound activity's resume, pause, destroy and configuration changes to the
     * activity listeners.
     */
    private void registerLifecycle() {
        // init for a second activity of the same application returns here, keeping one set of
        // callbacks; these compare against the current activity field, so they follow the most
        // recently bound activity.
        if (registeredApplication == application) {
            return;
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // Events from the app's other activities are ignored.
                if (a == activity) {
                    for (TPFDefaultActivityListener listener : new ArrayList<>(activityListeners)) {
                        listener.onResume();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    for (TPFDefaultActivityListener listener : new ArrayList<>(activityListeners)) {
                        listener.onPause();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    for (TPFDefaultActivityListener listener : new ArrayList<>(activityListeners)) {
                        listener.onDestroy();
                    }
                }
            }
        });
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Unlike the activity callbacks, configuration changes are forwarded without
                // checking which activity is bound.
                for (TPFDefaultActivityListener listener : new ArrayList<>(activityListeners)) {
                    listener.onConfigurationChanged(newConfig);
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    public Activity getContext() {
        return activity;
    }

    public Application getApplication() {
        return application;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public TPFSdkInfo getTpfConfig() {
        return tpfConfig;
    }

    public String getTpfSdkConfigParam(String key) {
        return tpfConfig.getString(key);
    }

    public int getAppID() {
        // 0 when tpf_app_id is absent or not a whole number; for example "12a" gives 0.
        return tpfConfig.getInt("tpf_app_id", 0);
    }

    public String getPFID() {
        return tpfConfig.getString("tpf_pfid");
    }

    public String getChannelIDEx() {
        return tpfConfig.getString("tpf_channel_id");
    }

    public boolean isOfficial() {
        // True only for a stored boolean true or the text "true"; "TRUE" or "1" give false.
        return tpfConfig.getBoolean("tpf_official");
    }

    public String getLoginHost() {
        return tpfConfig.getString("tpf_login_host");
    }

    public String getPayHost() {
        return tpfConfig.getString("tpf_pay_host");
    }

    public Config getSdkConfig() {
        return sdkConfig;
    }

    public void updateSdkConfig(Config config) {
        // Replaces the whole object; a caller still holding the old Config keeps seeing the old
        // values.
        sdkConfig = config;
    }

    /**
     * At once on the main thread, else posted to it.
     */
    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns; on any other thread it
        // runs later, and posted runnables keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public boolean isAgreeProtocol() {
        // An absent key gives null, which counts as not agreed.
        return "true".equals(SPUtils.getInstance().getString(KEY_AGREE_PROTOCOL, null));
    }

    /**
     * Stores the consent, then runs the SDK's listeners and after them the game's.
     */
    public void agreeProtocol() {
        // Stored before the listeners run, so isAgreeProtocol already reads true inside them.
        SPUtils.getInstance().put(KEY_AGREE_PROTOCOL, "true");
        // Off the main thread both notifiers are posted to the same handler, so the first still
        // runs before the second.
        runOnMainThread(new AgreeListenersNotifier(this));
        runOnMainThread(new NullableAgreeListenersNotifier(this));
    }

    /**
     * Adds rather than replaces, and does not skip a listener that is already in the list.
     */
    public void setAgreeProtocolListener(ITPFAgreeProtocolListener listener) {
        agreeListeners.add(listener);
    }

    public void addAgreeProtocolListener(ITPFAgreeProtocolListener listener) {
        if (secondaryAgreeListeners == null) {
            secondaryAgreeListeners = new ArrayList<>();
        }
        secondaryAgreeListeners.add(listener);
    }

    // A listener set again is kept once.
    public void setActivityListener(TPFDefaultActivityListener listener) {
        if (!activityListeners.contains(listener)) {
            activityListeners.add(listener);
        }
    }

    public void showSplash() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Repeat calls do nothing while splashView is set, so only one splash view is
                // attached at a time.
                if (splashView != null) {
                    return;
                }
                // Needs init to have bound an activity first; before init the activity field is
                // null.
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                // Inflated with the decor as parent but not attached, so the layout params come
                // from the decor and addView attaches the view exactly once.
                splashView = LayoutInflater.from(activity).inflate(R.layout.tpf_sdk_splash, decor, false);
                decor.addView(splashView);
            }
        });
    }

    public void hideSplash() {
        runOnMainThread(new SplashRemover(this));
    }

    public void getOAID() {
        TPFSyOaid.getInstance().getOAID(new OaidUpdateForwarder());
    }

    public void registerSoftInputChanged() {
        KeyboardWrapper.registerSoftInputChangedListener("TPFSdk", new SoftInputForwarder());
    }

    public void unregisterSoftInputChanged() {
        KeyboardWrapper.unregisterSoftInputChangedListener("TPFSdk");
    }

    public void onLoginResult(int code, String msg, TPFSdkInfo info) {
        sendResult("OnLoginResult", code, msg, info);
    }

    public void onLogoutResult(int code, String msg, TPFSdkInfo info) {
        sendResult("OnLogoutResult", code, msg, info);
    }

    public void onPayResult(int code, String msg, TPFSdkInfo info) {
        sendResult("OnPayResult", code, msg, info);
    }

    public void onExitResult(int code, String msg, TPFSdkInfo info) {
        sendResult("OnExitResult", code, msg, info);
    }

    public void onRealNameVerify(int code, String msg, TPFSdkInfo info) {
        sendResult("OnRealNameVerifyResult", code, msg, info);
    }

    public void onAdResult(int code, String msg, TPFSdkInfo info) {
        sendResult("OnAdResult", code, msg, info);
    }

    public void onCommonResult(int code, String msg, String key, TPFSdkInfo info) {
        // A null info gets a fresh bag; a non-null one is changed in place, so the caller's object
        // gains CommonEventKey, ErrorCode and ErrorMsg.
        TPFSdkInfo data = info == null ? new TPFSdkInfo() : info;
        data.put("CommonEventKey", key);
        sendResult("OnCommonResult", code, msg, data);
    }

    private void sendResult(String event, int code, String msg, TPFSdkInfo info) {
        // Example: onAdResult(40, "ok", null) sends OnAdResult with ErrorCode "40" and ErrorMsg
        // "ok"; the code always goes as text, and a null msg leaves ErrorMsg out because
        // org.json's put drops null values.
        TPFSdkInfo data = info == null ? new TPFSdkInfo() : info;
        data.put("ErrorCode", String.valueOf(code));
        data.put("ErrorMsg", msg);
        TPFLog.d(TAG, event + ": " + data);
        TPFUnitySdk.getInstance().sendCallback(event, data.toJson());
    }
}
