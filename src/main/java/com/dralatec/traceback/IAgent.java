package com.dralatec.traceback;

import android.os.Handler;

import com.dralatec.traceback.internal.AdTracker;

/**
 * What the SDK gives its connectors.
 */
public interface IAgent {

    /** Where connectors send their ad events. */
    AdTracker getAdEventSender();

    /** The thread connectors run on. */
    Handler getConnectorHandler();

    void shutdown();
}
