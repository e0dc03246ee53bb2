/*
 * Immutable start-up settings, assembled through the nested Builder and read by the entry point
 * when it starts the session.
 */
package com.dralatec.traceback;

/**
 * How the app starts the SDK: the user and whether it is a test run.
 */
public final class DralatecConfig {

    private final boolean testMode;
    private final String userId;

    private DralatecConfig(boolean testMode, String userId) {
        this.testMode = testMode;
        this.userId = userId;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getUserId() {
        return userId;
    }

    public static final class Builder {

        private boolean testMode;
        private String userId = "";

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        /**
         * There is no null check, so a null passed here replaces the default and reaches the
         * session unchanged.
         */
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values, so the builder can be
         * changed and reused without affecting configs already built.
         */
        public DralatecConfig build() {
            return new DralatecConfig(testMode, userId);
        }
    }
}
