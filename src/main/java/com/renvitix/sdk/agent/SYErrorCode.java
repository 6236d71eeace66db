/*
 * Maps each result name to a fixed int that getValue returns: the ad results use 40 to 45, goods
 * delivery 50, order restore 60 and one-touch sharing 70 to 75.
 */
package com.renvitix.sdk.agent;

/**
 * Result codes that reach the agents' listeners as "ErrorCode".
 */
public enum SYErrorCode {
    LoadAdSuccess(40),
    LoadAdFail(41),
    ShowAdSuccess(42),
    ShowAdFail(43),
    AdClose(44),
    VideoAdAward(45),
    DeliverGoodSuccess(50),
    QueryRestoreOrderSuccess(60),
    OneTouchShare_Open(70),
    OneTouchShare_Success(71),
    OneTouchShare_Failed(72),
    OneTouchShare_Not_Support(73),
    OneTouchShare_Closed(74),
    OneTouchShare_Receive(75);

    private final int value;

    SYErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
