/*
 * Forwards soft keyboard height changes to the SDK singleton as a CommonEventKey_Keyboard_Height
 * common result with code 0 and an empty message.
 */
package com.telvonix.sdk;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.util.KeyboardWrapper;

import org.json.JSONException;
import org.json.JSONObject;

final class SoftInputForwarder implements KeyboardWrapper.OnSoftInputChangedListener {
    @Override
    public void onSoftInputChanged(int height) {
        TPFSdkInfo data = new TPFSdkInfo();
        // The height is placed in a JSON object stored under "Extra"; a JSONException here is
        // swallowed and the event is still sent.
        try {
            JSONObject extra = new JSONObject();
            extra.put("KeyboardHeight", height);
            data.put("Extra", extra);
        } catch (JSONException e) {
        }
        TPFSdk.getInstance().onCommonResult(0, "", "CommonEventKey_Keyboard_Height", data);
    }
}
