package com.dralatec.traceback.internal;

import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.SafeRunnable;

/**
 * Hands Adjust's attribution on: its string fields, with the Adjust id.
 */
final class AttributionDeliveryRunnable extends SafeRunnable {
    static final String EVENT = "adjust";

    private final AdjustAttributionFetcher fetcher;
    private final AdRecord callback;
    private final AdjustAttribution attribution;

    AttributionDeliveryRunnable(AdjustAttributionFetcher fetcher, AdRecord callback, AdjustAttribution attribution) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.attribution = attribution;
    }

    @Override
    public final void safeRun() {
        callback.onRecord(EVENT, AdjustAttributionFetcher.readFieldStrings(attribution), AdjustAttributionFetcher.getAdid());
    }
}
