/*
 * Runnable that holds one log event and, when run, passes it to onEvent on the listener held by
 * the given relay.
 */
package com.ironsource.mediationsdk.callbacks;

import com.ironsource.mediationsdk.logger.LogEvent;

class EventNotifier implements Runnable {

	final CallbackRelay callbackRelay;
	final LogEvent event;

	EventNotifier(CallbackRelay callbackRelay, LogEvent event) {
		this.callbackRelay = callbackRelay;
		this.event = event;
	}

	@Override public void run() {
		callbackRelay.listener.onEvent(event);
	}
}
