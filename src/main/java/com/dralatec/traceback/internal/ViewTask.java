/*
 * Reports a successful event by passing the call record to onEvent on the listener reached through
 * the ResponseHandler's owner.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class ViewTask extends SafeRunnable {
    private ResponseHandler owner;
    private CallRecord view;

    ViewTask(ResponseHandler owner, CallRecord view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void safeRun() {
        this.owner.owner.listener.onEvent(view);
    }
}
