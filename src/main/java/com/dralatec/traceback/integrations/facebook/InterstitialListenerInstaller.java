/*
 * Puts a ListenerHolder around an InterstitialAd's current listener. safeRun reads that listener
 * through the given reflected field. It installs a wrapper only if the listener is not already a
 * ListenerHolder.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;

final class InterstitialListenerInstaller extends SafeRunnable {
	private InterstitialAdIntegration owner;
	private Field field;
	private InterstitialAd ad;

	InterstitialListenerInstaller(InterstitialAdIntegration owner, Field field,
								  InterstitialAd ad) {
		super();
		this.owner = owner;
		this.field = field;
		this.ad = ad;
	}

	@Override
	public void safeRun() throws Exception {
		InterstitialAdListener delegate = (InterstitialAdListener) this
				.field.get(this.ad);
		// Skipping listeners that are already wrapped keeps repeated runs from nesting wrappers. A
		// null listener is still wrapped.
		if (!(delegate instanceof InterstitialAdIntegration.ListenerHolder)) {
			this.ad.setAdListener(this.owner.new ListenerHolder(
					delegate));
		}
	}
}
