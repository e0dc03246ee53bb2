package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runnable task for attempting to register a listener.
 */
final class ListenerRegistrationTask extends SafeRunnable {

    /**
     * Target store.
     */
    private SettingsStore target;

    /**
     * Pending state.
     */
    private boolean flag;

    /**
     * Listener to dispatch/cache.
     */
    private ResultListener handler;

    /**
     * Initializes the runnable.
     *
     * @param target  {@link #target}
     * @param flag    {@link #flag}
     * @param handler {@link #handler}
     */
    ListenerRegistrationTask(
            final SettingsStore target,
            final boolean flag,
            final ResultListener handler) {
        this.target = target;
        this.flag = flag;
        this.handler = handler;
    }

    @Override
    /**
     * Caches or forwards the listener.
     */
    public final void safeRun() {
        if (this.flag) {
            SettingsStore
                    .getPendingListeners(this.target)
                    .add(this.handler);
        }
        if (this.target.isActive()) {
            this.handler.onResult(this.target);
        } else if (!this.flag) {
            SettingsStore
                    .getReadyListeners(this.target)
                    .add(this.handler);
        }
    }
}
