package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drains the owner's pending tasks and runs each of them on the calling thread.
 */
final class PendingTaskFlusher extends SafeRunnable {
    private AdHandlerRegistry owner;

    PendingTaskFlusher(AdHandlerRegistry owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        List<PendingTask> tasks = new ArrayList<>(AdHandlerRegistry.access$6100(this.owner).values());
        AdHandlerRegistry.access$6100(this.owner).clear();
        for (PendingTask task : tasks) {
            task.execute();
        }
    }
}
