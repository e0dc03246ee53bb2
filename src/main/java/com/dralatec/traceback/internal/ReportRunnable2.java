package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Tells the callback on the main thread that a call got no answer.
 */
final class ReportRunnable2 extends SafeRunnable {

    private final CallRecord record;
    private final EventCallback callback;

    ReportRunnable2(ResultLoadTask owner, CallRecord record, EventCallback callback) {
        this.record = record;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        callback.onEventError(record, null);
    }
}
