/*
 * Polls until every attribution parameter built from the owner's tracker and SDK is known. Until
 * then it reposts itself on the tracker's handler every 5000 ms. Once all are known, it logs a
 * debug line and hands the parameters, with the owner's target and tag, to
 * TenjinAttributionFetcher.fetchAttribution. All working state comes from the InstallRetryTask
 * owner.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

/**
 * Retry scheduled runnable
 */
final class RetryRunnable extends SafeRunnable {
    private InstallRetryTask owner;
    /**
     * Four key chars passed to BlockCipher.decrypt by decodeChars in the order high, low, mid,
     * top.
     */
    private static char keyMid = '\uf2b8';
    private static char keyTop = '\u3191';
    private static char keyHigh = '\u4704';
    private static char keyLow = '\udfcd';

    /**
     * Constructor
     */
    RetryRunnable(InstallRetryTask owner) {
        this.owner = owner;
    }

    /**
     * Decrypts the input two chars at a time, so its length must be even; the returned text starts
     * at index 1 of the decrypted data.
     */
    private static String decodeChars(String string) {
        char[] chars = string != null ? string.toCharArray() : null;
        char[] data = new char[chars.length];
        char[] processing = new char[2];
        for (int i = 0; i < chars.length; i = i + 2) {
            processing[0] = chars[i];
            processing[1] = chars[i + 1];

            BlockCipher.decrypt(processing, keyHigh, keyLow, keyMid, keyTop);
            data[i] = processing[0];
            data[i + 1] = processing[1];
        }
        // The first decoded char holds the length of the string
        return new String(data, 1, data[0]);
    }

    /**
     * Execute retry
     */
    @Override
    public void safeRun() {
        // Create parameters
        InstallRetryTask state = owner;
        // The map is copied, so the completeness check and the later fetch work on the same set of
        // values.
        HashMap params = new HashMap<>(TenjinAttributionFetcher.attributionParams(state.tracker, state.sdk));
        boolean cached = TenjinAttributionFetcher.allParamsKnown(params);

        if (!cached) {
            // Not ready yet, so this same instance is rescheduled and the method stops; the shown
            // code sets no retry limit, so polling goes on until every parameter is known.
            TenjinAttributionFetcher.getHandler(this.owner.tracker).postDelayed(this, 5000L);
            return;
        }

        // Log and send
        LogUtils.LogDebug(decodeChars("").intern(), decodeChars("").intern());

        InstallRetryTask target = this.owner;
        TenjinAttributionFetcher.fetchAttribution(target.tracker, params, target.target, target.tag);
    }
}
