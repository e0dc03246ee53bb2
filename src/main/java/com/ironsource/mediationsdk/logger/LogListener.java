/*
 * Log-event sink; CallbackRelay delivers both kinds on the main thread, in the order they arrive.
 */
package com.ironsource.mediationsdk.logger;

/**
 * Receives the SDK's log events: its own, and those forwarded from elsewhere.
 */
public interface LogListener {

	public void onEvent(LogEvent event);

	public void onEventForwarded(LogEvent event);
}
