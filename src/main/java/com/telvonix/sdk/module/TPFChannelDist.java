/*
 * A lazily built singleton over the plugin of facade type 73, held in TPFAbsModule's mFacade;
 * getChannelId hands back whatever the plugin reports, and TPFSdk.init calls its init.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.facade.IChannelDist;

/**
 * Wraps the channel distribution plugin, facade type 73; null without it.
 */
public class TPFChannelDist extends TPFAbsModule<IChannelDist> {
    /**
     * volatile so the double-checked creation in getInstance never shows another thread a
     * half-built instance.
     */
    private static volatile TPFChannelDist instance;

    private TPFChannelDist() {
    }

    public static TPFChannelDist getInstance() {
        if (instance == null) {
            synchronized (TPFChannelDist.class) {
                if (instance == null)
                    instance = new TPFChannelDist();
            }
        }
        return instance;
    }

    @Override
    protected int getType() {
        return 73;
    }

    public String getChannelId() {
        return mFacade == null ? null : mFacade.getChannelId();
    }
}
