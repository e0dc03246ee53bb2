package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runnable task used to dispatch a store.
 */
final class DispatchTask extends SafeRunnable {

    /**
     * Fetched store.
     */
    private SettingsStore target;

    /**
     * Fetch handler.
     */
    private ResultListener handler;

    /**
     * Initializes the runnable.
     *
     * @param target  {@link #target}
     * @param handler {@link #handler}
     */
    DispatchTask(
            final SettingsStore target,
            final ResultListener handler) {
        this.target = target;
        this.handler = handler;
    }

    @Override
    /**
     * Sends the result to the handler.
     */
    public final void safeRun() {
        this.handler.onResult(this.target);
    }
}
