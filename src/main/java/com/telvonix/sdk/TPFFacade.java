/*
 * Singleton registry that maps integer facade ids to implementation class names read from the
 * assets file tpf_facade.config, and builds those implementations on request. loadConfig must run
 * first: it parses the type, name and id attributes of each interface element into interfaceInfos
 * and collects non-empty ids into pluginIds. initFacade then checks isSupport, which consults the
 * SDK's plugin switch config. After that it loads the named class by reflection and calls its
 * Activity constructor with the SDK's context. Lookup and construction failures are logged or
 * printed and yield null rather than an exception.
 */
package com.telvonix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.telvonix.sdk.bean.InterfaceInfo;
import com.telvonix.sdk.util.TPFLog;
import com.telvonix.sdk.util.TPFUtil;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TPFFacade {

    /**
     * Keyed by facade type id; a later interface element with the same type replaces the earlier
     * entry.
     */
    private final SparseArray<InterfaceInfo> interfaceInfos;
    /**
     * Non-empty plugin ids from the config; a set, so repeated ids collapse to one.
     */
    private final HashSet<String> pluginIds;

    private static final String TAG = "TPFFacade";

    private TPFFacade() {
        interfaceInfos = new SparseArray<>();
        pluginIds = new HashSet<>();
    }

    /**
     * Assumes an entry exists for the id; initFacade calls it only after isSupport returned true,
     * which requires one.
     */
    private String getImpl(int facade) {
        return interfaceInfos.get(facade).impl;
    }

    private static volatile TPFFacade instance;

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static TPFFacade getInstance() {
        if (instance == null) {
            synchronized (TPFFacade.class) {
                if (instance == null) {
                    instance = new TPFFacade();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live field, so callers see later loadConfig additions and can modify it.
     */
    public Set<String> getPluginIdSet() {
        return pluginIds;
    }

    public Object initFacade(int facade) {
        Class<?> clazz = null;
        try {
            // 接口是否支持
            if (!isSupport(facade)) {
                TPFLog.w(TAG, "facade not support or disable :" + facade);
                return null;
            }
            clazz = Class.forName(getImpl(facade));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // 实例化时都传activity
        try {
            // The implementation must declare a constructor taking exactly one Activity; a missing
            // constructor or an exception while constructing is printed and null is returned.
            Constructor<?> constructor = clazz.getDeclaredConstructor(Activity.class);
            return constructor.newInstance(TPFSdk.getInstance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 渠道是否支持此接口,及此接口功能是否启用
     */
    public boolean isSupport(int interfaceId) {
        InterfaceInfo interfaceInfo = interfaceInfos.get(interfaceId);
        if (interfaceInfo == null) {
            return false;
        }

        // 若此接口id为空，则默认成功。
        String id = interfaceInfo.sdkId;
        if (TextUtils.isEmpty(id)) {
            return true;
        }

        // An explicit switch value decides; a missing map or missing key falls back to enabled.
        // Example: id "a" with map {a=false} returns false, and with an empty map returns true.
        Map<String, Boolean> pluginConfig = TPFSdk.getInstance().getSdkConfig().getPluginSwitchConfig();
        if (pluginConfig != null) {
            Boolean isEnable = pluginConfig.get(id);
            if (isEnable != null) {
                TPFLog.d(TAG, interfaceInfo.impl + " enable=" + isEnable);
                return isEnable;
            }
            TPFLog.d(TAG, "plugin switch config=" + id + " not exist");
        } else {
            TPFLog.d(TAG, "pluginConfig is null");
        }

        return true;
    }

    /**
     * asset 夹下的 tpf_facade.config,记录的是 facade的 实现类
     */
    void loadConfig(Context context) {
        // A missing file is logged and leaves the registry as it was.
        String facadeConfigStr = TPFUtil.readFileFromAssets(context, "tpf_facade.config");
        if (facadeConfigStr == null) {
            TPFLog.e(TAG, "facade config is null");
            return;
        }

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(facadeConfigStr));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("interface".equals(name)) {
                            int count = parser.getAttributeCount();
                            Map<String, String> map = new HashMap<>();
                            for (int i = 0; i < count; i++) {
                                map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                            }

                            // A missing or non-numeric type attribute makes parseInt throw
                            // NumberFormatException, which the catch below does not cover.
                            int facadeId = Integer.parseInt(map.get("type"));
                            String impl = map.get("name");
                            String id = map.get("id");
                            // name and id stay null when their attributes are absent.
                            InterfaceInfo facadeInfo = new InterfaceInfo(id, facadeId, impl);

                            interfaceInfos.put(facadeId, facadeInfo);
                            if (!TextUtils.isEmpty(id)) {
                                pluginIds.add(id);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }
}
