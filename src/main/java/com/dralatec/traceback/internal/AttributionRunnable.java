/*
 * Runs one attribution poll for its fetcher and callback. It is the first attempt, which
 * initialize posts to the main thread; later attempts come from the fetcher's own retry task.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Polls Adjust for its attribution through {@link AdjustAttributionFetcher}.
 */
final class AttributionRunnable extends SafeRunnable {
    private AdjustAttributionFetcher owner;
    private AdRecord callback;

    AttributionRunnable(AdjustAttributionFetcher owner, AdRecord callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        AdjustAttributionFetcher.pollAttribution(owner, callback);
    }
}
