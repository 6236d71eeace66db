/*
 * Contract for a login plugin: login, logout, login state, callback handling, account binding,
 * review page and update.
 */
package com.telvonix.sdk.facade;

import android.app.Activity;

import com.telvonix.sdk.constant.TPFSdkInfo;

public interface IPluginLogin extends IFacade {
    void login();

    boolean isLogin();

    void onLoginCallback(TPFSdkInfo params);

    void logout();

    void bindAccount(Activity activity, TPFSdkInfo params);

    void openReviewPage();

    void update();
}
