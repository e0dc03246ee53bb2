/*
 * Runnable that, when run, calls onPause on the listener held by the given relay.
 */
package com.ironsource.mediationsdk.callbacks;

class PauseNotifier implements Runnable {

	final CallbackRelay callbackRelay;

	PauseNotifier(CallbackRelay callbackRelay) {
		this.callbackRelay = callbackRelay;
	}

	@Override public void run() {
		callbackRelay.listener.onPause();
	}
}
