package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class ProcessRunnable extends SafeRunnable
{
    private AttributionTracker owner;
    private AdRecord report;

    ProcessRunnable(final AttributionTracker owner, final AdRecord report) {
        this.owner = owner;
        this.report = report;
    }

    @Override
    public final void safeRun() {
        AttributionTracker.access$6200(this.owner, this.report);
    }
}
