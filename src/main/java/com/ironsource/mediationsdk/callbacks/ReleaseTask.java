/*
 * Runnable that, when run, calls release on the releaser held by the given relay.
 */
package com.ironsource.mediationsdk.callbacks;

class ReleaseTask implements Runnable {

	final CallbackRelay callbackRelay;

	ReleaseTask(CallbackRelay callbackRelay) {
		this.callbackRelay = callbackRelay;
	}

	@Override public void run() {
		callbackRelay.releaser.release();
	}
}
