/*
 * Wraps an updated OAID under the key "oaid" and reports it through the SDK singleton as a common
 * result with code 0 and event key CommonEventKey_GET_OAID.
 */
package com.telvonix.sdk;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.listen.IOaidUpdater;

final class OaidUpdateForwarder implements IOaidUpdater {
    @Override
    public void onOaidUpdate(String oaid) {
        TPFSdkInfo data = new TPFSdkInfo();
        data.put("oaid", oaid);
        TPFSdk.getInstance().onCommonResult(0, "success", "CommonEventKey_GET_OAID", data);
    }
}
