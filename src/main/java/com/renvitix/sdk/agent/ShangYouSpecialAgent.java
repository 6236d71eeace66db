package com.renvitix.sdk.agent;

import com.chillyroomsdk.sdkbridge.report.BaseSpecialAgent;

/**
 * The bridge's special agent: CommonResultListener hands it what a one-touch share received.
 */
public class ShangYouSpecialAgent extends BaseSpecialAgent {
}
