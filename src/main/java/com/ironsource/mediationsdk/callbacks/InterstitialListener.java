package com.ironsource.mediationsdk.callbacks;

/**
 * The interstitial part of a MediationListener; no call of its own reaches it here.
 */
public interface InterstitialListener {
}
