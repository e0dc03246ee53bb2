package com.ironsource.mediationsdk.callbacks;

/**
 * The banner part of a MediationListener; no call of its own reaches it here.
 */
public interface BannerListener {
}
