/*
 * Groups callback interfaces; ErrorCallback receives a failure only as a message string.
 */
package com.ironsource.mediationsdk;

/**
 * Callbacks of the mediation's helpers.
 */
public interface MediationCallbacks {

	/**
	 * Told of a failure, as text.
	 */
	public interface ErrorCallback {

		public void onError(String message);
	}
}
