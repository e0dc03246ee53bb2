/*
 * Reports a failed event: when run, it passes the call record and the error text to onEventError
 * on the listener reached through the handler's owner.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class ViewHandlerTask extends SafeRunnable {
    private ResponseHandler owner;
    private CallRecord view;
    private String text;

    ViewHandlerTask(ResponseHandler owner, CallRecord view, String text) {
        this.owner = owner;
        this.view = view;
        this.text = text;
    }

    @Override
    public final void safeRun() {
        owner.owner.listener.onEventError(this.view, this.text);
    }
}
