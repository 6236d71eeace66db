/*
 * A lazily built singleton over the plugin of facade type 71, started by TPFSdk.init;
 * TPFSdk.getOAID goes through here.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.facade.ISyOaid;
import com.telvonix.sdk.listen.IOaidUpdater;

/**
 * Wraps the OAID plugin, facade type 71.
 */
public class TPFSyOaid extends TPFAbsModule<ISyOaid> {
    private static volatile TPFSyOaid instance;

    private TPFSyOaid() {
    }

    public static TPFSyOaid getInstance() {
        if (instance == null) {
            synchronized (TPFSyOaid.class) {
                if (instance == null)
                    instance = new TPFSyOaid();
            }
        }
        return instance;
    }

    @Override
    protected int getType() {
        return 71;
    }

    public void getOAID(IOaidUpdater updater) {
        // With no plugin the updater is never called, so a caller waiting on it gets no answer.
        if (mFacade != null) {
            mFacade.getOAID(updater);
        }
    }
}
