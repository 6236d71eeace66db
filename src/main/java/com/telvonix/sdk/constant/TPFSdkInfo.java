/*
 * Wraps one JSONObject and converts its values on read, so a number and its text stored under a
 * key read back the same. TPFSdk, TPFLogin and the result callbacks build these bags, fill them
 * with put, and pass them on as toJson text.
 */
package com.telvonix.sdk.constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Key/value bag over one JSONObject, passed between the game, the SDK and its plugins.
 */
public class TPFSdkInfo {

    private final JSONObject json;

    public TPFSdkInfo() {
        json = new JSONObject();
    }

    /**
     * Null, empty or bad JSON gives an empty bag.
     */
    public TPFSdkInfo(String jsonStr) {
        JSONObject parsed = null;
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                parsed = new JSONObject(jsonStr);
            } catch (JSONException e) {
                parsed = null;
            }
        }
        json = parsed == null ? new JSONObject() : parsed;
    }

    public TPFSdkInfo(Map<String, String> map) {
        json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Going through put means a null map value adds no key, since org.json drops null
                // values.
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void put(String key, Object value) {
        try {
            // Fails for a NaN or infinite number; the key then keeps its old value and only a
            // stack trace shows the failure.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        Object value = json.opt(key);
        // A JSON null reads as null, and numbers come back as text; for example 5 gives "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public String getString(String key, String def) {
        String value = getString(key);
        return value == null ? def : value;
    }

    /**
     * Null when absent or not a whole number; numeric text counts.
     */
    public Integer getInt(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            // Example: " 42 " gives 42, while the text "4.5" or a stored number 4.5 gives null.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getInt(String key, int def) {
        Integer value = getInt(key);
        return value == null ? def : value;
    }

    public boolean getBoolean(String key) {
        // Only the exact text "true" or a stored boolean true yields true.
        return "true".equals(getString(key));
    }

    public boolean contains(String key) {
        return json.has(key);
    }

    public void remove(String key) {
        json.remove(key);
    }

    /**
     * The live stored object; a JSON text value is parsed and stored back.
     */
    public JSONObject getJson(String key) {
        Object value = json.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            try {
                JSONObject parsed = new JSONObject((String) value);
                // From then on getString on this key returns the object's JSON text rather than
                // the original string, which may differ in spacing or key order.
                json.put(key, parsed);
                return parsed;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public String toJson() {
        return json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
