/*
 * Runs when an ad's impression is logged through a forwarding listener. It checks that the ad fits
 * the listener and drops a repeat of the ad last seen. Otherwise it remembers the ad and reports
 * it displayed through AdEventTracker. The listener's adRef is the state shared between runs.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.Ad;
import com.dralatec.traceback.CallbackSafeRunnable;

import java.lang.ref.WeakReference;

final class AdImpressionRunnable extends CallbackSafeRunnable {
    private AdEventTracker.ForwardingAdListener listener;
    private Ad ad;

    AdImpressionRunnable(AdEventTracker.ForwardingAdListener listener, Ad ad) {
        this.listener = listener;
        this.ad = ad;
    }

    @Override
    public final void safeRun() {
        // An ad of a type the listener does not accept is reported as an integration error and is
        // never counted as displayed.
        if (!listener.matchesAd(ad)) {
            listener.getTracker().getAgent().sendErrorForIntegration(decodeString("").intern(), decodeString("").intern(), decodeString("").intern(), null);
            return;
        }

        // Skip an ad that was already handled
        if (listener.adRef != null) {
            // The comparison is by identity: only the very same ad object counts as a repeat.
            if (listener.adRef.get() == ad) return;
        }

        // Only the latest ad is remembered, and it is held weakly so it can still be collected;
        // impressions for ads A, A, B, A report A, B, A.
        listener.adRef = new WeakReference<>(ad);

        AdEventTracker.trackAdDisplayed(listener.getTracker(), ad);
    }

    /**
     * Decodes an obfuscated string: the first character is the seed, each following
     * character is XORed with its index times the seed and with the decode key.
     */
    private static String decodeString(String input) {
        char[] inputChars = input != null
                ? input.toCharArray() : null;
        char initialValue = inputChars[0];
        char[] temp = new char[inputChars.length - 1];

        for (int i = 1; i < inputChars.length; i++) {
            temp[i - 1] = (char) (inputChars[i] ^ (i * initialValue) ^ decodeKey);
        }

        return new String(temp);
    }

    private static long decodeKey = 8411612032349296688L;
}
