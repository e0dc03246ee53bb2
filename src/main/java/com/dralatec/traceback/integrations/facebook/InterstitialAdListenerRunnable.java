/*
 * Installs the holder's shared adListener on an Ad that is an InterstitialAd, leaving every other
 * ad type untouched.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.dralatec.traceback.CallbackSafeRunnable;

final class InterstitialAdListenerRunnable extends CallbackSafeRunnable {

    private InterstitialAdIntegration.ListenerHolder listenerHolder;

    private Ad ad;

    InterstitialAdListenerRunnable(InterstitialAdIntegration.ListenerHolder listenerHolder, Ad ad) {

        this.listenerHolder = listenerHolder;
        this.ad = ad;
    }

    @Override
    public void safeRun() {

        // The instanceof test also makes a null ad a no-op.
        if (ad instanceof InterstitialAd) {
            ((InterstitialAd) ad).setAdListener(listenerHolder.adListener);
        }
    }
}
