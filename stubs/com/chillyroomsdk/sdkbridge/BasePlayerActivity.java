package com.chillyroomsdk.sdkbridge;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game's sdkbridge activity (the Unity player's activity): creates the agents
 * named in the manifest meta-data "sdkbridge.agents", then calls onCreate(Activity) of each.
 */
public class BasePlayerActivity extends Activity {

    public static BasePlayerActivity mActivity;

    private final Map<String, Object> agents = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        UnityPlayer.currentActivity = this;
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String names = app.metaData == null ? null : app.metaData.getString("sdkbridge.agents");
            if (names == null) {
                return;
            }
            // All agents exist before any onCreate, so their listeners can look each other up.
            for (String name : names.split(",")) {
                agents.put(name.trim(), Class.forName(name.trim()).getDeclaredConstructor().newInstance());
            }
            for (Object agent : agents.values()) {
                agent.getClass().getMethod("onCreate", Activity.class).invoke(agent, this);
            }
        } catch (Exception e) {
            throw new IllegalStateException("agents not created", e);
        }
    }

    public Object getAgent(String className) {
        return agents.get(className);
    }
}
