package com.ironsource.mediationsdk.callbacks;

/**
 * Runnable that passes the captured log event to listener.onEventForwarded(), not onEvent(), when
 * run.
 */
class ForwardedEventNotifier implements Runnable {

	final CallbackRelay callbackRelay;
	final com.ironsource.mediationsdk.logger.LogEvent event;

	ForwardedEventNotifier(CallbackRelay callbackRelay, com.ironsource.mediationsdk.logger.LogEvent event) {
		this.callbackRelay = callbackRelay;
		this.event = event;
	}

	@Override public void run() {
		callbackRelay.listener.onEventForwarded(event);
	}
}
