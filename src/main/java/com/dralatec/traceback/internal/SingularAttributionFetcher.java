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
    private boolean delivered;
    private int attempts;

    @Override
    public final void initialize(Context context, AdRecord record) {
        new Handler(Looper.getMainLooper()).post(new RequestRetryRunnable(this, record));
    }

    /** One more try. */
    static void countAttempt(SingularAttributionFetcher scheduler) {
        scheduler.attempts++;
    }

    static boolean isRetryEnabled(SingularAttributionFetcher scheduler) {
        return scheduler.retryEnabled;
    }

    static int getAttempts(SingularAttributionFetcher scheduler) {
        return scheduler.attempts;
    }

    static boolean isDelivered(SingularAttributionFetcher scheduler) {
        return scheduler.delivered;
    }

    /** Hands the attribution on; fails while Singular has none. */
    static void deliverAttribution(SingularAttributionFetcher scheduler, AdRecord record) {
        Map<String, String> attribution = Singular.getAttributionData();
        if (attribution == null) {
            throw new IllegalStateException("Singular has no attribution yet");
        }
        scheduler.delivered = true;
        record.onRecord(EVENT, attribution, null);
    }
}
