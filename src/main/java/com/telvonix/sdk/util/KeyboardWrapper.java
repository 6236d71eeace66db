/*
 * Keeps keyed soft-keyboard listeners, starting KeyboardHelper tracking when the first is added
 * and stopping it when the last is removed. Map changes are posted to the main thread.
 * dispatchHeight passes each new height to every listener and drops repeats.
 */
package com.telvonix.sdk.util;

import com.telvonix.sdk.TPFSdk;

import java.util.HashMap;
import java.util.Map;

public final class KeyboardWrapper {

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }

    private static final Map<String, OnSoftInputChangedListener> listeners = new HashMap<>(4);
    /**
     * Starts at -1 so the first reading after registration, even 0, is always delivered.
     */
    private static int lastHeight = -1;

    static void dispatchHeight(int height) {
        TPFLog.d("TPF.Keyboard", "onSoftInputChanged=" + height);
        // With no listeners a reading is ignored and lastHeight is left unchanged.
        if (!listeners.isEmpty() && height != lastHeight) {
            lastHeight = height;
            for (OnSoftInputChangedListener l : listeners.values()) {
                l.onSoftInputChanged(height);
            }
        }
    }

    private static void resetAndRegister() {
        // reset record
        lastHeight = -1;
        // register keyboard listener
        KeyboardHelper.registerKeyboardHeightChange(TPFSdk.getInstance().getContext());
    }

    public static void registerSoftInputChangedListener(final String key, final OnSoftInputChangedListener listener) {
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean empty = listeners.isEmpty();
                // A repeated key replaces its listener without registering the helper a second
                // time.
                listeners.put(key, listener);
                if (empty) {
                    resetAndRegister();
                }
            }
        });
    }

    public static void unregisterSoftInputChangedListener(final String key) {
        TPFSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listeners.remove(key);
                if (listeners.isEmpty()) {
                    KeyboardHelper.unregisterKeyboardHeightChange(TPFSdk.getInstance().getContext());
                }
            }
        });
    }

    private KeyboardWrapper() {
    }
}
