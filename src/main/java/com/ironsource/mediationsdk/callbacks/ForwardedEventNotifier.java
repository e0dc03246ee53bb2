/*
 * Built by CallbackRelay.onEventForwarded and posted to the main thread. It keeps the relay rather
 * than the listener, so the listener field is read only when the runnable runs.
 */
package com.ironsource.mediationsdk.callbacks;

import com.ironsource.mediationsdk.logger.LogEvent;

/**
 * Runnable that passes the captured log event to listener.onEventForwarded(), not onEvent(), when
 * run.
 */
class ForwardedEventNotifier implements Runnable {

	final CallbackRelay callbackRelay;
	final LogEvent event;

	ForwardedEventNotifier(CallbackRelay callbackRelay, LogEvent event) {
		this.callbackRelay = callbackRelay;
		this.event = event;
	}

	@Override public void run() {
		callbackRelay.listener.onEventForwarded(event);
	}
}
