package com.telvonix.sdk.constant;

/**
 * Server hosts; TPFUtil.applyConfig sets them from tpf_sdk.json.
 */
public class TPFUrl {

    public static class Host {
        public static String TPF_LOGIN_AUTH;
        public static String TPF_PAY;
    }
}
