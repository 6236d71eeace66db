package stub.plugin;

import android.app.Activity;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IPluginPay;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a third-party billing plugin: it keeps each order it is given, bills nothing and
 * answers unpaid.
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
        answerUnpaid(params);
    }

    static void answerUnpaid(TPFSdkInfo params) {
        TPFSdkInfo payInfo = new TPFSdkInfo();
        payInfo.put("OrderId", params.getString("OrderId"));
        TPFSdk.getInstance().onPayResult(11, "unpaid", payInfo);
    }
}
