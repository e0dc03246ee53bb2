/*
 * Wraps one retry for the SafeRunnable runner: when run, it builds a new DelayedPostTask for the
 * same fetcher and record and runs it at once on the current thread.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * The next look at Singular's attribution that {@link DelayedPostTask} schedules.
 */
final class SingularRetryRunnable extends SafeRunnable {
    private final SingularAttributionFetcher owner;
    private final AdRecord record;

    SingularRetryRunnable(SingularAttributionFetcher owner, AdRecord record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public final void safeRun() {
        new DelayedPostTask(owner, record).run();
    }
}
