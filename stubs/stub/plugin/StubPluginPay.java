package stub.plugin;

import android.app.Activity;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginPay;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a third-party billing plugin: it keeps each order it is given and bills nothing.
 */
public class StubPluginPay implements IPluginPay {

    public final List<String> orders = new ArrayList<>();

    public StubPluginPay(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "pay".equals(methodName);
    }

    @Override
    public void pay(TPFSdkInfo params) {
        orders.add(params.toJson());
    }
}
