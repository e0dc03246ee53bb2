/*
 * Runnable that, when run, calls flush on the flusher held by the given relay.
 */
package com.ironsource.mediationsdk.callbacks;

class FlushTask implements Runnable {

	final CallbackRelay callbackRelay;

	FlushTask(CallbackRelay callbackRelay) {
		this.callbackRelay = callbackRelay;
	}

	@Override public void run() {
		callbackRelay.flusher.flush();
	}
}
