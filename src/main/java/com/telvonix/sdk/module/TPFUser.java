/*
 * A lazily built singleton over the channel's user plugin, started by TPFSdk.init; the && in each
 * call means the plugin method runs only after isSupportMethod returns true.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.TPFDefaultUser;

/**
 * Wraps the channel's user plugin, facade type 1. Each call is forwarded only when the plugin
 * supports it, and returns false otherwise.
 */
public class TPFUser extends TPFAbsModule<TPFDefaultUser> {
    private static volatile TPFUser instance;

    private TPFUser() {
    }

    public static TPFUser getInstance() {
        if (instance == null) {
            synchronized (TPFUser.class) {
                if (instance == null)
                    instance = new TPFUser();
            }
        }
        return instance;
    }

    @Override
    protected int getType() {
        return 1;
    }

    public boolean login() {
        return isSupportMethod("login") && mFacade.login();
    }

    public boolean logout() {
        return isSupportMethod("logout") && mFacade.logout();
    }

    public boolean exit() {
        return isSupportMethod("exit") && mFacade.exit();
    }

    public boolean queryAntiAddiction(TPFSdkInfo info) {
        return isSupportMethod("queryAntiAddiction") && mFacade.queryAntiAddiction(info);
    }

    public boolean realNameRegister(TPFSdkInfo info) {
        // The support check uses the name realNameVerify rather than realNameRegister, so the
        // plugin has to report that name for this call to reach it.
        return isSupportMethod("realNameVerify") && mFacade.realNameRegister(info);
    }

    public boolean loginCallback(TPFSdkInfo info) {
        // Unlike the other calls, this one checks only that a plugin exists, not isSupportMethod,
        // and returns true once the callback has been passed on.
        if (mFacade == null) {
            return false;
        }
        mFacade.loginCallback(info);
        return true;
    }
}
