/*
 * Exposes the UC channel through TPFDefaultUser: constructing it sets up UC init through
 * UCSDK.onActivityCreate, and each supported call is passed to the UCSDK singleton, whose results
 * reach TPFSdk through its callbacks.
 */
package com.telvonix.sdk.uc;

import android.app.Activity;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.TPFDefaultUser;
import com.telvonix.sdk.util.TPFUtil;

public class UCUser extends TPFDefaultUser {

    /**
     * isSupportMethod answers true only for names in this array.
     */
    private final String[] supportedMethods = new String[]{
            "login",
            "exit",
            "logout",
            "queryAntiAddiction",
            "realNameVerify",
    };


    public UCUser(Activity activity) {
        super(activity);
        UCSDK.getInstance().onActivityCreate();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return TPFUtil.contain(supportedMethods, methodName);
    }


    @Override
    public boolean login() {
        // Returns true even when the login is only deferred until init reports.
        return UCSDK.getInstance().login();
    }

    @Override
    public void loginCallback(TPFSdkInfo request) {
        UCSDK.getInstance().loginCallback(request);
    }

    @Override
    public boolean logout() {
        return UCSDK.getInstance().logout();
    }

    @Override
    public boolean exit() {
        return UCSDK.getInstance().exit();
    }

    @Override
    public boolean queryAntiAddiction(TPFSdkInfo request) {
        return UCSDK.getInstance().queryAntiAddiction(request);
    }

    @Override
    public boolean realNameRegister(TPFSdkInfo tpfSdkInfo) {
        // Does not call UC; it reports code 10064 with "unable" and returns true.
        TPFSdk.getInstance().onRealNameVerify(10064, "unable", null);
        return true;
    }
}
