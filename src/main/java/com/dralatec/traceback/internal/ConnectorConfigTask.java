package com.dralatec.traceback.internal;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

/**
 * Hands a configuration to every loaded connector, on the connector thread.
 */
final class ConnectorConfigTask extends SafeRunnable {

    private final ConnectorManager manager;
    private final Snapshot snapshot;

    ConnectorConfigTask(ConnectorManager manager, Snapshot snapshot) {
        this.manager = manager;
        this.snapshot = snapshot;
    }

    @Override
    public final void safeRun() {
        for (IConnector connector : ConnectorManager.copyConnectors(manager)) {
            connector.setConfig(snapshot);
        }
    }
}
