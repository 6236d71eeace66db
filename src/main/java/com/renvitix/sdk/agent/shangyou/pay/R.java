package com.renvitix.sdk.agent.shangyou.pay;

public final class R {
    private R() {
    }
}
