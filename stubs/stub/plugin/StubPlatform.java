package stub.plugin;

import android.app.Activity;
import android.content.Intent;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for a third-party social platform plugin (login, pay, share, mini program): it keeps
 * each call with its params.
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
    }

    @Override
    public void loginCallback(TPFSdkInfo params) {
        calls.add("loginCallback " + params);
        loggedIn = true;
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
