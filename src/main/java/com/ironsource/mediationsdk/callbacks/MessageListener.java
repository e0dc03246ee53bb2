/*
 * Callback interface with one method that takes a single string message.
 */
package com.ironsource.mediationsdk.callbacks;

public interface MessageListener {

	public void onMessage(String message);
}
