/*
 * Combines the init, reward, interstitial, banner, log and video listener interfaces into one type
 * with no members of its own.
 */
package com.ironsource.mediationsdk.callbacks;

import com.ironsource.mediationsdk.logger.LogListener;

public interface MediationListener extends InitListener, RewardListener, InterstitialListener, BannerListener, LogListener, VideoListener {

}
