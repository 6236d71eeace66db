/*
 * Holds the event-type set and plugin switch map passed to the constructor; the getters return
 * those same objects, so changes made through them show in this Config.
 */
package com.telvonix.sdk.bean;

import java.util.Map;
import java.util.Set;

/**
 * SDK config read from tpf_sdk.json.
 */
public class Config {
    private final Set<String> eventTypes;
    private final Map<String, Boolean> pluginSwitch;

    public Config(boolean logDebug, boolean sdkDebug, boolean uploadLog, Set<String> eventTypes,
                  Map<String, Boolean> pluginSwitch) {
        this.eventTypes = eventTypes;
        this.pluginSwitch = pluginSwitch;
    }

    public Map<String, Boolean> getPluginSwitchConfig() {
        return pluginSwitch;
    }

    public Set<String> getEventTypes() {
        return eventTypes;
    }
}
