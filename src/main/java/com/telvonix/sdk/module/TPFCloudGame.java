/*
 * A lazily built singleton over the plugin of facade type 72, started by TPFSdk.init;
 * isRunningCloud asks the plugin only when one is present, because the && stops at a null mFacade.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.facade.ICloudGame;

/**
 * Wraps the cloud-game plugin, facade type 72; false without it.
 */
public class TPFCloudGame extends TPFAbsModule<ICloudGame> {
    private static volatile TPFCloudGame instance;

    private TPFCloudGame() {
    }

    public static TPFCloudGame getInstance() {
        if (instance == null) {
            synchronized (TPFCloudGame.class) {
                if (instance == null)
                    instance = new TPFCloudGame();
            }
        }
        return instance;
    }

    @Override
    protected int getType() {
        return 72;
    }

    public boolean isRunningCloud() {
        return mFacade != null && mFacade.isRunningCloud();
    }
}
