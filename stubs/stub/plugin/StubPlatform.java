package stub.plugin;

import android.app.Activity;
import android.content.Intent;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPlatform;
import com.telvonix.sdk.module.TPFPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for a third-party social platform plugin (login, pay, share, mini program): it keeps
 * each call with its params. Its login signs in with a new token that the login server checks
 * (as QQ, platform id 3) and hands the checked login to the game; its pay bills nothing and
 * answers unpaid.
 */
public class StubPlatform implements IPlatform {

    private static final List<String> METHODS = Arrays.asList("login", "share", "pay", "miniProgram");

    public final List<String> calls = new ArrayList<>();
    public boolean loggedIn;

    public StubPlatform(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return METHODS.contains(methodName);
    }

    @Override
    public void login(TPFSdkInfo params) {
        calls.add("login " + params);
        StubPluginLogin.signIn(TPFPlatform.PLATFORM_ID_QQ);
    }

    @Override
    public void loginCallback(TPFSdkInfo params) {
        calls.add("loginCallback " + params);
        loggedIn = params.getInt("ErrorCode") == 4;
        TPFSdk.getInstance().onLoginResult(params.getInt("ErrorCode"), params.getString("ErrorMsg"), params);
    }

    @Override
    public void logout(TPFSdkInfo params) {
        calls.add("logout " + params);
        loggedIn = false;
    }

    @Override
    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onShareActivityResult " + requestCode + " " + resultCode);
    }

    // Opens only a mini program that names its id.
    @Override
    public boolean openMiniProgram(TPFSdkInfo params) {
        calls.add("openMiniProgram " + params);
        return params != null && params.getString("miniProgramId", "").length() > 0;
    }

    @Override
    public void pay(TPFSdkInfo params) {
        calls.add("pay " + params);
        StubPluginPay.answerUnpaid(params);
    }

    @Override
    public void share(TPFSdkInfo params) {
        calls.add("share " + params);
    }

    @Override
    public void share(Activity activity, TPFSdkInfo params) {
        calls.add("share " + params);
    }
}
