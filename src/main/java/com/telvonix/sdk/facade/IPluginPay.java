/*
 * Contract for a pay plugin whose pay call takes a TPFSdkInfo.
 */
package com.telvonix.sdk.facade;

import com.telvonix.sdk.constant.TPFSdkInfo;

public interface IPluginPay extends IFacade {
    void pay(TPFSdkInfo params);
}
