/*
 * When run, passes the stored payload and arguments to the host's delegate.onEvent; the delegate
 * is read from the host at run time, not at construction.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AgentEventTask extends SafeRunnable {
	private Object[] args;
	private AgentEventForwarder host;
	private JSONObject payload;

	AgentEventTask(AgentEventForwarder host, JSONObject payload, Object[] args) {
		this.host = host;
		this.payload = payload;
		this.args = args;
	}

	@Override
	public final void safeRun() {
		this.host.delegate.onEvent(this.payload, this.args);
	}
}
