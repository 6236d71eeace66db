package com.telvonix.sdk.bean;

/**
 * One entry of tpf_facade.config: plugin id, facade type and implementation class.
 */
public class InterfaceInfo {
    public final String sdkId;
    public final int type;
    public final String impl;

    public InterfaceInfo(String sdkId, int type, String impl) {
        this.sdkId = sdkId;
        this.type = type;
        this.impl = impl;
    }
}
