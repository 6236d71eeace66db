/*
 * Contract for an anti-cheat plugin: device checks return booleans, and data in a TPFSdkInfo is
 * encrypted or decrypted into text.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.constant.TPFSdkInfo;

public interface IAntiCheat extends IFacade {
    void setRoleInfo();

    String getMrData();

    boolean isRootDevice();

    boolean isEmulator();

    String encryptData(TPFSdkInfo info);

    String decryptData(TPFSdkInfo info);

    void startSimulateAIClick(String thirdInfo);

    void stopSimulateAIClick();
}
