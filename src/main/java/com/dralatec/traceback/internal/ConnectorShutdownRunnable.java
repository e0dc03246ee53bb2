/*
 * Wraps a connector's shutdown in a SafeRunnable; running it calls shutdown on the connector given
 * at construction.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

final class ConnectorShutdownRunnable extends SafeRunnable {
	private ConnectorManager owner;
	private IConnector connector;

	ConnectorShutdownRunnable(ConnectorManager owner, IConnector connector) {
		this.owner = owner;
		this.connector = connector;
	}

	@Override
	public final void safeRun() {
		this.connector.shutdown();
	}
}
