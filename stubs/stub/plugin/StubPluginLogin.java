package stub.plugin;

import android.app.Activity;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a third-party login plugin (one-key login): it keeps its sign-in state and each
 * call it is given.
 */
public class StubPluginLogin implements IPluginLogin {

    public final List<String> calls = new ArrayList<>();
    public boolean loggedIn;

    public StubPluginLogin(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "login".equals(methodName) || "logout".equals(methodName) || "bindAccount".equals(methodName);
    }

    @Override
    public void login() {
        calls.add("login");
        loggedIn = true;
    }

    @Override
    public boolean isLogin() {
        return loggedIn;
    }

    @Override
    public void onLoginCallback(TPFSdkInfo params) {
        calls.add("onLoginCallback " + params);
    }

    @Override
    public void logout() {
        calls.add("logout");
        loggedIn = false;
    }

    @Override
    public void bindAccount(Activity activity, TPFSdkInfo params) {
        calls.add("bindAccount " + params);
    }

    @Override
    public void openReviewPage() {
        calls.add("openReviewPage");
    }

    @Override
    public void update() {
        calls.add("update");
    }
}
