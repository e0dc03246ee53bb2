/*
 * Runnable that, when run, calls onStop on the listener held by the given relay.
 */
package com.ironsource.mediationsdk.callbacks;

class StopNotifier implements Runnable {

	final CallbackRelay callbackRelay;

	StopNotifier(CallbackRelay callbackRelay) {
		this.callbackRelay = callbackRelay;
	}

	@Override public void run() {
		callbackRelay.listener.onStop();
	}
}
