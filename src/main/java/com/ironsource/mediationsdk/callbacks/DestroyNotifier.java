/*
 * Runnable that, when run, calls onDestroy on the listener held by the given relay.
 */
package com.ironsource.mediationsdk.callbacks;

class DestroyNotifier implements Runnable {

	final CallbackRelay callbackRelay;

	DestroyNotifier(CallbackRelay callbackRelay) {
		this.callbackRelay = callbackRelay;
	}

	@Override public void run() {
		callbackRelay.listener.onDestroy();
	}
}
