package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.traceback.IAgent;

/**
 * What the SDK gives its connectors: the event sender and the connector thread.
 */
final class ConnectorAgent implements IAgent {

    private final HandlerThread connectorThread = new HandlerThread("TracebackConnectors");
    private final Handler connectorHandler;
    private final AdTracker adTracker;

    ConnectorAgent(Context context, ValueRegistry values, AdRequester requester, SettingsStore settings) {
        connectorThread.start();
        connectorHandler = new Handler(connectorThread.getLooper());
        adTracker = new AdTracker(context, connectorHandler, requester, settings);
    }

    @Override
    public final AdTracker getAdEventSender() {
        return adTracker;
    }

    @Override
    public final Handler getConnectorHandler() {
        return connectorHandler;
    }

    /** Stops the connector thread once the tasks already posted have run. */
    @Override
    public final void shutdown() {
        connectorThread.quitSafely();
    }
}
