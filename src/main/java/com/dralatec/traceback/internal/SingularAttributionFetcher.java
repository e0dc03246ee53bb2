/*
 * Starts on initialize by posting a RequestRetryRunnable to the main looper. The static accessors
 * below are what the retrying code uses to read the retry flag, count attempts and check delivery.
 * deliverAttribution throws an IllegalStateException while Singular returns no data, so each
 * unsuccessful look surfaces as an exception to its caller.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.singular.sdk.Singular;

import java.util.Map;

/**
 * Singular: hands Singular's attribution on once Singular has it. Until then it asks again every
 * 5 seconds, 20 times at most.
 */
public final class SingularAttributionFetcher implements ContextInitializer {
    static final String EVENT = "singular";

    private boolean retryEnabled = true;
    /**
     * Set only after Singular has returned data, just before the record goes out.
     */
    private boolean delivered;
    private int attempts;

    @Override
    public final void initialize(Context context, AdRecord record) {
        new Handler(Looper.getMainLooper()).post(new RequestRetryRunnable(this, record));
    }

    /** One more try. */
    static void countAttempt(SingularAttributionFetcher fetcher) {
        fetcher.attempts++;
    }

    static boolean isRetryEnabled(SingularAttributionFetcher fetcher) {
        return fetcher.retryEnabled;
    }

    static int getAttempts(SingularAttributionFetcher fetcher) {
        return fetcher.attempts;
    }

    static boolean isDelivered(SingularAttributionFetcher fetcher) {
        return fetcher.delivered;
    }

    /** Hands the attribution on; fails while Singular has none. */
    static void deliverAttribution(SingularAttributionFetcher fetcher, AdRecord record) {
        // A null result becomes an exception, so the caller sees a failed try and no empty record
        // is ever sent.
        Map<String, String> attribution = Singular.getAttributionData();
        if (attribution == null) {
            throw new IllegalStateException("Singular has no attribution yet");
        }
        // delivered is set before onRecord runs, so it stays true even if recording throws.
        fetcher.delivered = true;
        record.onRecord(EVENT, attribution, null);
    }
}
