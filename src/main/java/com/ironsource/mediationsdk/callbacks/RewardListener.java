package com.ironsource.mediationsdk.callbacks;

/**
 * The rewarded-video part of a MediationListener; no call of its own reaches it here.
 */
public interface RewardListener {
}
