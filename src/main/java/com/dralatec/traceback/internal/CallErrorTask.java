package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Tells the callback on the main thread that a call got no answer or failed.
 */
final class CallErrorTask extends SafeRunnable {

    private final CallRecord record;
    private final EventCallback callback;
    private final String message;

    CallErrorTask(ResultLoadTask owner, CallRecord record, EventCallback callback, String message) {
        this.record = record;
        this.callback = callback;
        this.message = message;
    }

    @Override
    public final void safeRun() {
        callback.onEventError(record, message);
    }
}
