/*
 * xor changes the given array in place and returns it. decryptData gives null for text that is not
 * Base64, and the root and emulator checks read fixed paths and Build fields.
 */
package stub.plugin;

import android.app.Activity;
import android.os.Build;
import android.util.Base64;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IAntiCheat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for a third-party anti-cheat plugin. encryptData/decryptData turn the info's "data"
 * text into Base64 of its bytes XOR a key byte and back.
 */
public class StubAntiCheat implements IAntiCheat {

    private static final List<String> METHODS = Arrays.asList("setRoleInfo", "getMrData",
            "isRootDevice", "isEmulator", "encryptData", "decryptData", "simulateClick");
    private static final byte KEY = 0x5a;

    public int roleInfoCount;
    public String simulateClickInfo;

    public StubAntiCheat(Activity activity) {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return METHODS.contains(methodName);
    }

    @Override
    public void setRoleInfo() {
        roleInfoCount++;
    }

    @Override
    public String getMrData() {
        return "app=" + TPFSdk.getInstance().getAppID() + ";model=" + Build.MODEL + ";roles=" + roleInfoCount;
    }

    @Override
    public boolean isRootDevice() {
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }

    @Override
    public boolean isEmulator() {
        return Build.FINGERPRINT.contains("generic") || Build.FINGERPRINT.contains("robolectric");
    }

    @Override
    public String encryptData(TPFSdkInfo info) {
        byte[] bytes = xor(info.getString("data", "").getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    public String decryptData(TPFSdkInfo info) {
        try {
            byte[] bytes = Base64.decode(info.getString("data", ""), Base64.NO_WRAP);
            return new String(xor(bytes), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void startSimulateAIClick(String thirdInfo) {
        simulateClickInfo = thirdInfo;
    }

    @Override
    public void stopSimulateAIClick() {
        simulateClickInfo = null;
    }

    private static byte[] xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY;
        }
        return bytes;
    }
}
