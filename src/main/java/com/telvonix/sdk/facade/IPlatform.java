/*
 * Contract for a platform plugin covering login and its callback, logout, pay, sharing with or
 * without an activity, opening a mini program, and share activity results.
 */
package com.telvonix.sdk.facade;

import android.app.Activity;
import android.content.Intent;

import com.telvonix.sdk.constant.TPFSdkInfo;

public interface IPlatform extends IFacade {
    void login(TPFSdkInfo params);

    void loginCallback(TPFSdkInfo params);

    void logout(TPFSdkInfo params);

    void onShareActivityResult(int requestCode, int resultCode, Intent data);

    boolean openMiniProgram(TPFSdkInfo params);

    void pay(TPFSdkInfo params);

    void share(TPFSdkInfo params);

    void share(Activity activity, TPFSdkInfo params);
}
