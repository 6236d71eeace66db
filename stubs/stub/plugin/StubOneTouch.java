/*
 * share keeps only non-empty text; setShareData turns null into an empty string before storing and
 * reporting it.
 */
package stub.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IOneTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a third-party touch-to-share plugin. It keeps the share data and reports each
 * outcome under CommonEventKey_OneTouchShare: share 71 (72 for empty data), setShareData 75
 * (the received content as Extra).
 */
public class StubOneTouch implements IOneTouch {

    private static final String KEY = "CommonEventKey_OneTouchShare";

    public String shareData = "";
    public final List<String> shared = new ArrayList<>();

    public StubOneTouch(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "share".equals(methodName);
    }

    @Override
    public String getShareData() {
        return shareData;
    }

    @Override
    public void setShareData(String shareData) {
        this.shareData = shareData == null ? "" : shareData;
        TPFSdkInfo info = new TPFSdkInfo();
        info.put("Extra", this.shareData);
        TPFSdk.getInstance().onCommonResult(75, "receive", KEY, info);
    }

    @Override
    public void share(String shareData) {
        TPFSdkInfo info = new TPFSdkInfo();
        if (TextUtils.isEmpty(shareData)) {
            TPFSdk.getInstance().onCommonResult(72, "nothing to share", KEY, info);
            return;
        }
        shared.add(shareData);
        info.put("Extra", shareData);
        TPFSdk.getInstance().onCommonResult(71, "success", KEY, info);
    }
}
