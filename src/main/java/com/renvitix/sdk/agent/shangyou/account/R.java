package com.renvitix.sdk.agent.shangyou.account;

public final class R {
    private R() {
    }
}
