/*
 * Playback callbacks; CallbackRelay relays all three to the main thread.
 */
package com.ironsource.mediationsdk.callbacks;

/**
 * Told when playback starts, pauses and stops.
 */
public interface VideoListener {

	public void onStart();

	public void onPause();

	public void onStop();
}
