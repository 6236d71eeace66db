/*
 * Immutable holder of the app key, app id, channel id and game id that EventReporter reads into
 * every record, built through the chaining Builder. Fields never set stay null or 0. EventReporter
 * treats an empty appId and a channelId of 0 as unset and falls back to TPFSdk values, while
 * appKey and gameId are sent as they are.
 */
package com.telvonix.sdk.report;

/**
 * What EventReporter puts in every record: the report app key and the game's ids.
 */
public class ReportConfig {
    private final String appKey;
    private final String appId;
    private final long channelId;
    private final int gameId;

    /**
     * Values are copied at build time, so changing the builder afterwards does not alter a built
     * config.
     */
    private ReportConfig(Builder builder) {
        appKey = builder.appKey;
        appId = builder.appId;
        channelId = builder.channelId;
        gameId = builder.gameId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return appId;
    }

    public long getChannelId() {
        return channelId;
    }

    public int getGameId() {
        return gameId;
    }

    public static class Builder {
        private String appKey;
        private String appId;
        private long channelId;
        private int gameId;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannelId(long channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several.
         */
        public ReportConfig build() {
            return new ReportConfig(this);
        }
    }
}
