package com.ironsource.mediationsdk.callbacks;

/**
 * Runnable that passes the captured log event to listener.onEvent() when it runs.
 */
class EventNotifier implements Runnable {

	final CallbackRelay callbackRelay;
	final com.ironsource.mediationsdk.logger.LogEvent event;

	EventNotifier(CallbackRelay callbackRelay, com.ironsource.mediationsdk.logger.LogEvent event) {
		this.callbackRelay = callbackRelay;
		this.event = event;
	}

	@Override public void run() {
		callbackRelay.listener.onEvent(event);
	}
}
