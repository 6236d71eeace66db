package stub.plugin;

import android.app.Activity;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginLogin;
import com.telvonix.sdk.net.login.TPFLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for a third-party login plugin (one-key login): it keeps its sign-in state and each
 * call it is given. Its login signs in with a new token that the login server checks (login type
 * 0) and hands the checked login to the game.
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
        signIn(0);
    }

    // A new token per sign-in for the login server to check; its answer returns to loginType's callback.
    static void signIn(int loginType) {
        TPFSdkInfo request = new TPFSdkInfo();
        request.put("SdkLoginDetail", "{\"SdkToken\":\"" + UUID.randomUUID() + "\"}");
        TPFLogin.getInstance().channelAuth(request.toString(), loginType);
    }

    @Override
    public boolean isLogin() {
        return loggedIn;
    }

    @Override
    public void onLoginCallback(TPFSdkInfo params) {
        calls.add("onLoginCallback " + params);
        loggedIn = params.getInt("ErrorCode") == 4;
        TPFSdk.getInstance().onLoginResult(params.getInt("ErrorCode"), params.getString("ErrorMsg"), params);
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
