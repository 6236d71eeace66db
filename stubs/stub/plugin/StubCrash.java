package stub.plugin;

import android.app.Activity;

import com.telvonix.sdk.facade.ICrash;

/**
 * Stands in for a third-party crash reporting plugin: it keeps the app version it is given.
 */
public class StubCrash implements ICrash {

    public String appVersion;

    public StubCrash(Activity activity) {
    }

    // TPFCrash asks with an empty method name before setAppVersion.
    @Override
    public boolean isSupportMethod(String methodName) {
        return "".equals(methodName) || "setAppVersion".equals(methodName);
    }

    @Override
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
