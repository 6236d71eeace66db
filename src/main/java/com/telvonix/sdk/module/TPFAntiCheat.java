/*
 * Singleton wrapper over the facade created for type 32 by the inherited init. Each method first
 * asks isSupportMethod with its method name and calls the facade only on a yes. Otherwise getters
 * return a fixed fallback of an empty string, false or null, and void methods do nothing. Every
 * call made before init takes that fallback.
 */
package com.telvonix.sdk.module;

import com.telvonix.sdk.constant.TPFSdkInfo;
import com.telvonix.sdk.facade.IAntiCheat;

public class TPFAntiCheat extends TPFAbsModule<IAntiCheat> {
    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile TPFAntiCheat instance;

    /**
     * Private, unlike the other names, so outside code cannot query support for this one by
     * constant.
     */
    private static final String METHOD_NAME_SET_ROLE_INFO = "setRoleInfo";
    public static final String METHOD_NAME_GET_MR_DATA = "getMrData";
    public static final String METHOD_NAME_IS_ROOT_DEVICE = "isRootDevice";
    public static final String METHOD_NAME_IS_EMULATOR = "isEmulator";
    public static final String METHOD_NAME_ENCRYPT_DATA = "encryptData";
    public static final String METHOD_NAME_DECRYPT_DATA = "decryptData";
    public static final String METHOD_NAME_SIMULATE_CLICK = "simulateClick";

    private TPFAntiCheat() {
    }

    public static TPFAntiCheat getInstance() {
        if (instance == null) {
            synchronized (TPFAntiCheat.class) {
                if (instance == null)
                    instance = new TPFAntiCheat();
            }
        }
        return instance;
    }

    @Override
    protected int getType() {
        return 32;
    }

    public void setRoleInfo() {
        if (isSupportMethod(METHOD_NAME_SET_ROLE_INFO)) {
            mFacade.setRoleInfo();
        }
    }

    public String getMrData() {
        if (isSupportMethod(METHOD_NAME_GET_MR_DATA)) {
            return mFacade.getMrData();
        }
        // Empty string, not null, when unsupported; the encrypt and decrypt methods below return
        // null instead.
        return "";
    }

    public boolean isRootDevice() {
        if (isSupportMethod(METHOD_NAME_IS_ROOT_DEVICE)) {
            return mFacade.isRootDevice();
        }
        // false means either unsupported or not rooted; a caller cannot tell the two apart.
        return false;
    }

    public boolean isEmulator() {
        if (isSupportMethod(METHOD_NAME_IS_EMULATOR)) {
            return mFacade.isEmulator();
        }
        // As with isRootDevice, false covers both the unsupported case and a negative answer.
        return false;
    }

    public String encryptData(TPFSdkInfo info) {
        if (isSupportMethod(METHOD_NAME_ENCRYPT_DATA)) {
            return mFacade.encryptData(info);
        }
        // null when unsupported, so callers must check before using the result.
        return null;
    }

    public String decryptData(TPFSdkInfo info) {
        if (isSupportMethod(METHOD_NAME_DECRYPT_DATA)) {
            return mFacade.decryptData(info);
        }
        return null;
    }

    /**
     * 开始模拟点击
     *
     * @param thirdInfo
     */
    public void startSimulateAIClick(String thirdInfo) {
        // Start and stop share one method name, so support for both is decided by a single answer.
        if (isSupportMethod(METHOD_NAME_SIMULATE_CLICK)) {
            mFacade.startSimulateAIClick(thirdInfo);
        }
    }


    /**
     * 停止模拟点击
     */
    public void stopSimulateAIClick() {
        if (isSupportMethod(METHOD_NAME_SIMULATE_CLICK)) {
            mFacade.stopSimulateAIClick();
        }
    }
}
