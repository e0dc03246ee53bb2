package com.ironsource.mediationsdk.callbacks;

/**
 * Combines every listener interface so one object can receive all callback kinds.
 */
public interface MediationListener extends InitListener, RewardListener, InterstitialListener, BannerListener, com.ironsource.mediationsdk.logger.LogListener, VideoListener {

}
