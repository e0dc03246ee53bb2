/*
 * Lifecycle callbacks of the mediation; CallbackRelay delivers both on the main thread.
 */
package com.ironsource.mediationsdk.callbacks;

/**
 * Told when the mediation is ready and when it is destroyed.
 */
public interface InitListener {

	public void onReady();

	public void onDestroy();
}
