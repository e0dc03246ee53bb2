package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class CallResultTask extends SafeRunnable {
    private CallRecord record;
    private EventCallback target;
    private ResultLoadTask owner;

    CallResultTask(ResultLoadTask owner, EventCallback eventCallback, CallRecord callRecord) {
        super();
        this.owner = owner;
        this.target = eventCallback;
        this.record = callRecord;
    }

    @Override
    public final void safeRun() throws Exception {
        this.target.onEvent(this.record);
    }
}
