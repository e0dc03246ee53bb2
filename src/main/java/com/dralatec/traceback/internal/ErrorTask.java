/*
 * Holds an error message and, when run, passes it to the forwarder's callback through onError.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class ErrorTask extends SafeRunnable {
    private CallbackForwarder callbackForwarder;
    private String error;

    ErrorTask(CallbackForwarder callbackForwarder, String error) {
        this.callbackForwarder = callbackForwarder;
        this.error = error;
    }

    @Override
    public final void safeRun() {
        callbackForwarder.callback.onError(error);
    }
}
