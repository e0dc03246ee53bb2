// Stand-in for Swrve's SwrveConfig (see com.swrve.sdk.Fa). Called members only.
package com.swrve.sdk.config;

import com.swrve.sdk.ra;
import com.swrve.sdk.wa;

public class a_2 {
    public long newSessionInterval;
    public ra pushConfig;
    public wa pushListener;

    /** How long the app may stay in the background before a new session starts. */
    public void a(long interval) {
        newSessionInterval = interval;
    }

    /** The push notification config. */
    public void a(ra config) {
        pushConfig = config;
    }

    /** The listener of opened pushes. */
    public void a(wa listener) {
        pushListener = listener;
    }
}
