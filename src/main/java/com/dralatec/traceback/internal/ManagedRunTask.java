/*
 * Wraps a Runnable in a SafeRunnable whose safeRun does not call it directly. Instead it hands the
 * Runnable to BackgroundExecutor.post2, which decides where and when it executes.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class ManagedRunTask extends SafeRunnable {

    ManagedRunTask(ConnectorManager dispatcher, Runnable runnable) {
        this.dispatcher = dispatcher;
        this.task = runnable;
    }

    @Override
    public final void safeRun() {
        BackgroundExecutor.post2(task);
    }

    /**
     * The owning dispatcher
     */
    private ConnectorManager dispatcher;

    /**
     * The task handed to the handler dispatcher
     */
    private Runnable task;

}
