package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Runs a task of the {@link LayoutListenerManager} again, on the main thread.
 */
final class MainThreadRunnable extends SafeRunnable {
    private final Runnable task;

    MainThreadRunnable(LayoutListenerManager manager, Runnable task) {
        this.task = task;
    }

    @Override
    public final void safeRun() {
        task.run();
    }
}
