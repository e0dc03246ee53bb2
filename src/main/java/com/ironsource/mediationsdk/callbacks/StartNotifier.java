/*
 * Runnable that, when run, calls onStart on the listener held by the given relay.
 */
package com.ironsource.mediationsdk.callbacks;

class StartNotifier implements Runnable {

	final CallbackRelay callbackRelay;

	StartNotifier(CallbackRelay callbackRelay) {
		this.callbackRelay = callbackRelay;
	}

	@Override public void run() {
		callbackRelay.listener.onStart();
	}
}
