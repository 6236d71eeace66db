package stub.plugin;

import android.app.Activity;

import com.telvonix.sdk.facade.IShare;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a third-party share plugin: it keeps each share request it is given.
 */
public class StubShare implements IShare {

    public final List<String> shared = new ArrayList<>();

    public StubShare(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "share".equals(methodName);
    }

    @Override
    public void share(String param) {
        shared.add(param);
    }
}
