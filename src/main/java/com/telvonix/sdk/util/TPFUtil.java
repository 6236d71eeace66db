/*
 * Static helpers for an Android SDK that detect packed asset configs, read the current process
 * name, build a version string, and load SDK configuration. Configuration comes from a cached
 * tpfSdk.cfg in internal storage, or else the tpf_sdk.json asset. applyConfig spreads it into the
 * shared TPFSdkInfo, the URL hosts and a new Config. A remote request may then rewrite or delete
 * that cache file, so a later loadSdkConfig call sees the change. Two static fields cache answers
 * (originalApk, appVersion), and most methods need TPFSdk.getInstance() to already hold an
 * Application.
 */
package com.telvonix.sdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.bean.Config;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.constant.TPFUrl;
import com.telvonix.sdk.listen.ITPFAgreeProtocolListener;
import com.telvonix.sdk.net.TPFHttpCallback;
import com.telvonix.sdk.net.request.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具函数
 */
public class TPFUtil {
    /**
     * Cached answer of isOriginalApk; null means not yet computed. It is not guarded by a lock, so
     * concurrent first calls may each scan the assets.
     */
    private static Boolean originalApk;

    /**
     * 是否原始包
     *
     * @param context context
     * @return true/false
     */
    public static boolean isOriginalApk(Context context) {
        // The IOException path returns false without caching, so a later call scans again.
        if (originalApk != null) {
            return originalApk;
        }
        try {
            AssetManager assetManager = context.getAssets();
            // list("") lists the asset root; matching uses contains, so any root name holding
            // either config name as a substring marks the package as not original.
            String[] files = assetManager.list("");
            for (String file : files) {
                if (file.contains("tpf_facade.config") || file.contains("tpf_sdk.config")) {
                    originalApk = false;
                    return false;
                }
            }
            originalApk = true;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null process name, which getCurProcessName returns when /proc cannot be read, is treated
     * as the main process.
     */
    public static boolean isMainProcess(Context context) {
        String mainProcessName = context.getPackageName();
        String processName = getCurProcessName();
        return (processName == null || processName.equals(mainProcessName));
    }

    public static String getCurProcessName() {
        int pid = android.os.Process.myPid();
        BufferedReader bufferedReader = null;
        try {
            // cmdline ends in NUL padding that readLine keeps; String.trim drops every character
            // up to U+0020, which removes those NULs from the name.
            bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = bufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getAppVersion() {
        if (appVersion == null) {
            synchronized (TPFUtil.class) {
                if (appVersion == null) {
                    Application application = TPFSdk.getInstance().getApplication();
                    String version = getVersionName(application);
                    try {
                        String resVersion = readResVersion(application);
                        appVersion = version + "." + resVersion;
                    } catch (Exception e) {
                        appVersion = version;
                        TPFLog.w("TPFUtil", e.getMessage());
                    }
                    TPFLog.d("TPFUtil", "version=" + appVersion);
                }
            }
        }
        return appVersion;
    }

    /**
     * 获取版本号
     *
     * @return version
     */
    public static int getAppVersionCode() {
        // The versionCode is taken by parsing the installed APK archive at getPackageCodePath, not
        // by querying the installed package; it stays 0 when the archive cannot be parsed.
        Application application = TPFSdk.getInstance().getApplication();
        int versionCode = 0;
        String apkPath = application.getPackageCodePath();
        PackageInfo packageInfo = application.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    private static String getVersionName(Application application) {
        try {
            String appPackName = application.getPackageName();
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appPackName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty name is returned when the package lookup fails.
        return "";
    }

    /**
     * Filled lazily by getAppVersion or directly by setAppVersion. Setting it before the first
     * getAppVersion call skips the lazy build, and setting null makes the next call rebuild it.
     */
    private static volatile String appVersion;

    /**
     * 设置版本信息
     *
     * @param appVersion appVersion
     */
    public static void setAppVersion(String appVersion) {
        TPFUtil.appVersion = appVersion;
    }

    /**
     * Looks first for SYResRoot/version.json under the external files directory. If that read
     * yields null, the same relative path is opened from assets, and a missing asset throws
     * IOException up to getAppVersion. The JSON must hold a string "ResVersion".
     */
    private static String readResVersion(Application application) throws IOException, JSONException {
        File file = application.getExternalFilesDir(null);
        String path = "SYResRoot" + File.separator + "version.json";
        File versionFile = new File(file, path);

        byte[] bs = FileUtils.readFile2BytesByChannel(versionFile);
        if (bs == null) {
            InputStream is = application.getAssets().open(path);
            bs = FileUtils.is2Bytes(is);
        }
        String versionJson = new String(bs);
        JSONObject jsonObject = new JSONObject(versionJson);
        return jsonObject.getString("ResVersion");
    }

    /**
     * Keys and values are trimmed. When two keys become equal after trimming, only the first met
     * in the Properties iteration order is kept. Any failure, including a missing asset, yields
     * null instead of an empty map.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String file) {
        try {
            Properties properties = new Properties();
            try (InputStream inputStream = context.getAssets().open(file);
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                properties.load(bufferedReader);
            }
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!map.containsKey(key)) {
                    map.put(key, value);
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TPFSdkInfo getTpfConfig(Context context, String file) {
        Map<String, String> map = getAssetPropConfig(context, file);
        return new TPFSdkInfo(map);
    }

    /**
     * The cached server copy takes priority over the bundled asset. A malformed JSON is only
     * printed and the remote fetch still runs; only when neither source exists does the method
     * return before getRemoteSdkConfig.
     */
    public static void loadSdkConfig() {
        Application context = TPFSdk.getInstance().getApplication();
        File file = context.getFilesDir();
        File configFile = new File(file, "tpfSdk.cfg");
        String jsonStr = FileUtils.readFile2String(configFile);
        if (jsonStr == null) {
            TPFLog.d("TPFUtil", "load config from assets");
            jsonStr = readFileFromAssets(context, "tpf_sdk.json");
        }
        if (jsonStr == null) {
            TPFLog.e("TPFUtil", "tpf_sdk.json file not exist");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            applyConfig(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getRemoteSdkConfig();
    }

    /**
     * "data", "log", "login" and "pay" are required, and a missing one throws partway. Settings
     * applied before it stay in effect and updateSdkConfig is not called. For example, a missing
     * "pay" leaves the new login host set but no new Config. "props" and "pluginConfig" are
     * optional.
     */
    private static void applyConfig(JSONObject jsonObject) throws JSONException {
        Set<String> eventTypeSet = new HashSet<>();
        JSONObject data = jsonObject.getJSONObject("data");
        JSONArray eventTypeArr = data.optJSONArray("eventType");
        if (eventTypeArr != null) {
            for (int i = 0, size = eventTypeArr.length(); i < size; i++) {
                String eventType = eventTypeArr.getString(i);
                eventTypeSet.add(eventType);
            }
        }
        JSONObject logJson = jsonObject.getJSONObject("log");
        boolean logDebug = logJson.optBoolean("logDebug");
        boolean sdkDebug = logJson.optBoolean("sdkDebug");
        boolean uploadLog = logJson.optBoolean("uploadLog");
        // Debug logging is turned on if either flag is true.
        TPFLog.setDebugEnable(logDebug || sdkDebug);
        {
            JSONObject loginJson = jsonObject.getJSONObject("login");
            // An absent key falls back to the host the SDK already reports, so the field is always
            // reassigned.
            TPFUrl.Host.TPF_LOGIN_AUTH = loginJson.optString("loginAuthHost", TPFSdk.getInstance().getLoginHost());
        }
        {
            JSONObject payJson = jsonObject.getJSONObject("pay");
            TPFUrl.Host.TPF_PAY = payJson.optString("payHost", TPFSdk.getInstance().getPayHost());
        }
        TPFSdkInfo tpfConfig = TPFSdk.getInstance().getTpfConfig();
        {
            // Each props entry needs string "name" and "value" fields; they are written into the
            // same TPFSdkInfo that plugin properties use below.
            JSONArray arr = jsonObject.optJSONArray("props");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject prop = arr.getJSONObject(i);
                    String name = prop.getString("name");
                    String value = prop.getString("value");
                    tpfConfig.put(name, value);
                }
            }
        }

        Map<String, Boolean> pluginSwitch = new HashMap<>();
        {
            JSONObject pluginConfig = jsonObject.optJSONObject("pluginConfig");
            if (pluginConfig != null) {
                Iterator<String> iterator = pluginConfig.keys();
                while (iterator.hasNext()) {
                    String pluginName = iterator.next();
                    JSONObject plugin = pluginConfig.getJSONObject(pluginName);
                    Iterator<String> properties = plugin.keys();
                    while (properties.hasNext()) {
                        String key = properties.next();
                        // sdkSwitch is collected per plugin into the Config and is not copied into
                        // tpfConfig.
                        if ("sdkSwitch".equals(key)) {
                            pluginSwitch.put(pluginName, plugin.getBoolean(key));
                            continue;
                        }
                        // A plugin value is decrypted with tpf_pack_key only when tpfConfig holds
                        // key + "_encrypt" and the value is a String. For example, "appSecret" is
                        // decrypted when "appSecret_encrypt" exists. The marker is then removed,
                        // so a later property with the same key is stored as given. All plugins
                        // share one key space, so the same key in two plugins ends with whichever
                        // is written last.
                        String encryptKey = key + "_encrypt";
                        Object value = plugin.get(key);
                        if (tpfConfig.contains(encryptKey) && value instanceof String) {
                            value = EncryptUtils.decrypt((String) value, tpfConfig.getString("tpf_pack_key"));
                            tpfConfig.remove(encryptKey);
                        }
                        tpfConfig.put(key, value);
                    }
                }
            }
        }
        TPFSdk.getInstance().updateSdkConfig(new Config(logDebug, sdkDebug, uploadLog, eventTypeSet, pluginSwitch));
    }

    /**
     * Returns null when the asset is missing or unreadable; bytes are decoded with the platform
     * default charset.
     */
    public static String readFileFromAssets(Context context, String name) {
        try {
            InputStream inputStream = context.getAssets().open(name);
            byte[] bytes = FileUtils.is2Bytes(inputStream);
            if (bytes != null) {
                return new String(bytes);
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs only when tpf_config_from_server is true. Before the user agrees to the protocol, the
     * fetch is deferred to the agree listener registered on the SDK.
     */
    public static void getRemoteSdkConfig() {
        TPFSdkInfo tpfConfig = TPFSdk.getInstance().getTpfConfig();
        boolean fromServer = tpfConfig.getBoolean("tpf_config_from_server");
        if (!fromServer) {
            return;
        }
        if (TPFSdk.getInstance().isAgreeProtocol()) {
            fetchRemoteConfig();
        } else {
            TPFSdk.getInstance().setAgreeProtocolListener(new ITPFAgreeProtocolListener() {
                @Override
                public void onAgree() {
                    fetchRemoteConfig();
                }
            });
        }
    }

    /**
     * The response is parsed twice because msgContent is itself a JSON string. An outer code 0
     * with inner result.code 0 saves the data object as the new cache. An inner code 17 deletes
     * the cache, so the next load falls back to the asset. Other codes, parse errors and network
     * failures leave the cache untouched.
     */
    private static void fetchRemoteConfig() {
        TPFHttpCallback callback = new TPFHttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String msgContent = jsonObject.getString("msgContent");
                        JSONObject content = new JSONObject(msgContent);
                        int resultCode = content.getJSONObject("result").getInt("code");
                        if (resultCode == 0) {
                            JSONObject data = content.getJSONObject("data");
                            saveConfig(data);
                        } else if (resultCode == 17) {
                            deleteConfigFile();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        };
        // Nothing from the response is applied during this run; the saved file only takes effect
        // on a later loadSdkConfig.
        HttpRequest request = new HttpRequest(callback);
        request.post();
    }

    /**
     * The file name must match the one loadSdkConfig reads, or the saved copy is never used.
     */
    private static void saveConfig(JSONObject jsonObject) {
        Application application = TPFSdk.getInstance().getApplication();
        File dir = application.getFilesDir();
        File file = new File(dir, "tpfSdk.cfg");
        FileUtils.writeFileFromString(file, jsonObject.toString());
    }

    private static void deleteConfigFile() {
        Application application = TPFSdk.getInstance().getApplication();
        File dir = application.getFilesDir();
        File file = new File(dir, "tpfSdk.cfg");
        FileUtils.deleteFile(file);
    }

    /**
     * Does nothing when there is no current Activity or no component resolves the intent, so
     * startActivity is reached only with a resolved handler.
     */
    public static void openUri(String url) {
        Activity activity = TPFSdk.getInstance().getContext();
        if (activity == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Throws an unchecked RuntimeException whose message lists the accepted values, so callers
     * fail fast on a bad argument.
     */
    public static void validateParam(String param, Collection<String> validValues) {
        if (!validValues.contains(param)) {
            throw new RuntimeException("param error, param:" + param + ", valid values:" + validValues);
        }
    }

    /**
     * A null or empty array gives false; otherwise each element's equals is tried and the first
     * match returns true.
     */
    public static boolean contain(Object[] objArr, Object obj) {
        if (objArr != null && objArr.length != 0) {
            for (Object temp : objArr) {
                if (temp.equals(obj)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty Bundle is returned when the package lookup fails or no meta-data is declared, so
     * callers always get a non-null Bundle.
     */
    public static Bundle getMetaData(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            String name = context.getPackageName();
            ApplicationInfo info = manager.getApplicationInfo(name, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

}
