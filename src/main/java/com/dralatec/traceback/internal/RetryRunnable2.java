package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * The next look at Singular's attribution that {@link DelayedPostTask} schedules.
 */
final class RetryRunnable2 extends SafeRunnable {
    private final Scheduler owner;
    private final AdRecord record;

    RetryRunnable2(Scheduler owner, AdRecord record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public final void safeRun() {
        new DelayedPostTask(owner, record).run();
    }
}
