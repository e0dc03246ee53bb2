/*
 * Reports one native ad displayed through AdEventTracker when run, on behalf of the
 * NativeAdListenerIntegration it was given.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.SafeRunnable;

/**
 * A {@link SafeRunnable} that hands a {@link NativeAd} to its tracker when run.
 */
final class NativeAdDisplayedTask extends SafeRunnable
{
    private NativeAdListenerIntegration tracker;

	private NativeAd nativeAd;

	/**
	 * @param tracker
	 *            The tracker that handles the ad.
	 * @param nativeAd
	 *            The ad to hand over.
	 */
    NativeAdDisplayedTask(NativeAdListenerIntegration tracker, NativeAd nativeAd) {
		this.tracker = tracker;
		this.nativeAd = nativeAd;
    }

    @Override
    public final void safeRun()
    {
        // Both fields are set once in the constructor, so each task reports only the ad it was
        // built for.
        AdEventTracker.trackAdDisplayed(tracker, nativeAd);
    }
}
