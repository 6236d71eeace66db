/*
 * Holds three login facades created in init through TPFFacade and dispatches to them by integer
 * type: 0 for oneKeyLogin, 1 for taptapLogin and 2 for hykbLogin. isSupportMethod reports by
 * string key whether each field is non-null. logout, openReviewPage and update fan out to the
 * second and third facades, never to the one-key one.
 */
package com.telvonix.sdk.module;

import android.app.Activity;

import com.telvonix.sdk.TPFFacade;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginLogin;
import com.telvonix.sdk.util.TPFLog;

/**
 * 管理三方登录
 */
public final class TPFPluginLogin extends TPFAbsModule<IPluginLogin> {

    private IPluginLogin oneKeyLogin;
    private IPluginLogin taptapLogin;
    private IPluginLogin hykbLogin;
    private static volatile TPFPluginLogin instance;

    /**
     * String keys accepted by isSupportMethod; login(int) and isLogin use the numeric types
     * instead.
     */
    public static final String ONEKEY = "ONE_KEY_LOGIN";
    public static final String TAPTAP = "TAPTAP";
    public static final String HYKB = "HYKB";

    private TPFPluginLogin() {

    }

    public static TPFPluginLogin getInstance() {
        if (instance == null) {
            synchronized (TPFPluginLogin.class) {
                if (instance == null) {
                    instance = new TPFPluginLogin();
                }
            }
        }
        return instance;
    }

    private void hykbLogin() {
        if (hykbLogin != null) {
            hykbLogin.login();
        }
    }

    private void oneKeyLogin() {
        if (oneKeyLogin != null) {
            oneKeyLogin.login();
        }
    }

    private void taptapLogin() {
        if (taptapLogin != null) {
            taptapLogin.login();
        }
    }

    @Override
    public void init() {
        // Facade type numbers 18, 23 and 58; each init call replaces the previous facades.
        oneKeyLogin = (IPluginLogin) TPFFacade.getInstance().initFacade(18);
        taptapLogin = (IPluginLogin) TPFFacade.getInstance().initFacade(23);
        hykbLogin = (IPluginLogin) TPFFacade.getInstance().initFacade(58);
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    public boolean isSupportMethod(String method) {
        switch (method) {
            case ONEKEY:
                return oneKeyLogin != null;
            case TAPTAP:
                return taptapLogin != null;
            case HYKB:
                return hykbLogin != null;
            default:
                return false;
        }
    }

    /**
     * Handles types 1 and 2 only. Any other type, including 0, is logged as unsupported, and a
     * missing facade also yields false.
     */
    public boolean isLogin(int type) {
        if(type == 1) {
            if (taptapLogin != null) {
                return taptapLogin.isLogin();
            }
        } else if(type == 2) {
            if (hykbLogin != null) {
                return hykbLogin.isLogin();
            }
        } else {
            TPFLog.w(TAG, "not support loginType");
            return false;
        }
        return false;
    }

    /**
     * Ignores its argument and always starts the one-key flow.
     */
    @Deprecated
    public void login(String type) {
        oneKeyLogin();
    }

    /**
     * An unknown type is logged as an error and starts nothing.
     */
    public void login(int loginType) {
        TPFLog.d(TAG, "login: " + loginType);
        switch (loginType) {
            case 0:
                oneKeyLogin();
                break;
            case 1:
                taptapLogin();
                break;
            case 2:
                hykbLogin();
                break;
            default:
                TPFLog.e(TAG, "not support login method");
        }
    }

    /**
     * Callback types are 0 for oneKeyLogin, 1 for taptapLogin and 4 for hykbLogin; any other type,
     * including 2, is ignored.
     */
    public void loginCallback(TPFSdkInfo params, int loginType) {
        switch (loginType) {
            case 0:
                oneKeyLogin.onLoginCallback(params);
                break;
            case 1:
                taptapLogin.onLoginCallback(params);
                break;
            case 4:
                hykbLogin.onLoginCallback(params);
            default:
                break;
        }
    }

    public void logout() {
        if (taptapLogin != null) {
            taptapLogin.logout();
        }
        if (hykbLogin != null) {
            hykbLogin.logout();
        }
    }

    /**
     * Account binding goes only to the one-key facade.
     */
    public void bindAccount(Activity activity, TPFSdkInfo params) {
        if (oneKeyLogin != null) {
            oneKeyLogin.bindAccount(activity, params);
        }
    }

    public void openReviewPage() {
        if (taptapLogin != null) {
            taptapLogin.openReviewPage();
        }
        if (hykbLogin != null) {
            hykbLogin.openReviewPage();
        }
    }

    public void update() {
        if (taptapLogin != null) {
            taptapLogin.update();
        }
        if (hykbLogin != null) {
            hykbLogin.update();
        }
    }
}
