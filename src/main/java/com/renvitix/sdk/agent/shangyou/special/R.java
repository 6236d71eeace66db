package com.renvitix.sdk.agent.shangyou.special;

public final class R {
    private R() {
    }
}
