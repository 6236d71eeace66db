package stub.plugin;

import android.app.Activity;

import com.telvonix.sdk.facade.ISyOaid;
import com.telvonix.sdk.listen.IOaidUpdater;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stands in for a third-party OAID plugin: the id is derived from the app's package name, so it
 * stays the same for one app, and handed to the updater.
 */
public class StubOaid implements ISyOaid {

    public final String oaid;
    public int requests;

    public StubOaid(Activity activity) {
        oaid = UUID.nameUUIDFromBytes(activity.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "getOAID".equals(methodName);
    }

    @Override
    public void getOAID(IOaidUpdater updater) {
        requests++;
        updater.onOaidUpdate(oaid);
    }
}
