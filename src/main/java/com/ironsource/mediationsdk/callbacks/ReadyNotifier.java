/*
 * Runnable that, when run, calls onReady on the listener held by the given relay.
 */
package com.ironsource.mediationsdk.callbacks;

class ReadyNotifier implements Runnable {

	final CallbackRelay callbackRelay;

	ReadyNotifier(CallbackRelay callbackRelay) {
		this.callbackRelay = callbackRelay;
	}

	@Override public void run() {
		callbackRelay.listener.onReady();
	}
}
