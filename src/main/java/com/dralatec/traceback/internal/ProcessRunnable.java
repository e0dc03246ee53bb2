package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Defers delivery of one AdRecord: when run, it passes the stored record to the owning fetcher's
 * deliverAttribution through SafeRunnable's safeRun.
 */
final class ProcessRunnable extends SafeRunnable
{
    private KochavaAttributionFetcher owner;
    private AdRecord report;

    ProcessRunnable(final KochavaAttributionFetcher owner, final AdRecord report) {
        this.owner = owner;
        this.report = report;
    }

    @Override
    public final void safeRun() {
        KochavaAttributionFetcher.deliverAttribution(this.owner, this.report);
    }
}
