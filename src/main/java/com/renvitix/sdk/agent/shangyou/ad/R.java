package com.renvitix.sdk.agent.shangyou.ad;

public final class R {

    private R() {
    }
}
