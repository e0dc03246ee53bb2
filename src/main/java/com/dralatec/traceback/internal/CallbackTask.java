/*
 * Defers one AsyncStorage.VoidCallback notification: when the task runs, it calls onUpdate on
 * whatever thread executes it.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class CallbackTask extends SafeRunnable {
    private ResponseHandler owner;
    private AsyncStorage.VoidCallback callback;

    CallbackTask(ResponseHandler owner, AsyncStorage.VoidCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        callback.onUpdate();
    }
}
