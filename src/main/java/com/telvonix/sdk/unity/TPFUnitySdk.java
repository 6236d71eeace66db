/*
 * Lazily created singleton that passes each result to every registered listener and exposes the
 * TPFSdk channel id. CopyOnWriteArrayList lets listeners be added during a dispatch; the running
 * loop keeps its snapshot.
 */
package com.telvonix.sdk.unity;

import com.telvonix.sdk.TPFSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side of the SDK: every result goes to the listeners added here, in order.
 */
public class TPFUnitySdk {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile TPFUnitySdk instance;

    private final List<ITPFListener> listeners = new CopyOnWriteArrayList<>();

    private TPFUnitySdk() {
    }

    public static TPFUnitySdk getInstance() {
        if (instance == null) {
            synchronized (TPFUnitySdk.class) {
                if (instance == null) {
                    instance = new TPFUnitySdk();
                }
            }
        }
        return instance;
    }

    public void addListener(ITPFListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice, and there is no
        // removal.
        listeners.add(listener);
    }

    public void sendCallback(String eventKey, String eventValue) {
        // Runs on the caller's thread; an exception from one listener stops the later ones.
        for (ITPFListener listener : listeners) {
            listener.sendCallback(eventKey, eventValue);
        }
    }

    public String getChannelId() {
        return TPFSdk.getInstance().getChannelIDEx();
    }
}
