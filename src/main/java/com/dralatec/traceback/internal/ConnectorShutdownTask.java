/*
 * Shuts down every connector held by a ConnectorManager, then clears the manager's name and
 * display-name collections, running as a SafeRunnable.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

import java.util.Iterator;

final class ConnectorShutdownTask extends SafeRunnable {
    ConnectorShutdownTask(ConnectorManager connectorManager) {
        this.manager = connectorManager;
    }

    private ConnectorManager manager;

    @Override
    public final void safeRun() {
        for (Iterator iterator = ConnectorManager.connectorsOf(this.manager).iterator(); iterator.hasNext();) {
            IConnector connector = (IConnector) iterator.next();
            connector.shutdown();
        }
        // The names are cleared only after the loop, so they stay in place while each connector
        // shuts down.
        ConnectorManager.connectorNamesOf(this.manager).clear();
        ConnectorManager.displayNamesOf(this.manager).clear();
    }
}
