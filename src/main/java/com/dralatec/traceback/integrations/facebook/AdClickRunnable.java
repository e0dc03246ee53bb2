/*
 * Defers reporting of a native ad click: ForwardingAdListener.onAdClicked builds it and passes it
 * to onCallbackReceived. Its safeRun then reports the click through AdEventTracker.trackAdClicked.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.dralatec.traceback.CallbackSafeRunnable;

final class AdClickRunnable extends CallbackSafeRunnable {
	private AdEventTracker.ForwardingAdListener owner;
	private Ad ad;

	AdClickRunnable(AdEventTracker.ForwardingAdListener owner, Ad ad) {
		super();
		this.owner = owner;
		this.ad = ad;
	}

	@Override
	public void safeRun() {
		// trackAdClicked merges in the data that buildClickEventData stored under this ad's hash.
		AdEventTracker.trackAdClicked(this.owner.getTracker(), this.ad);
	}
}
