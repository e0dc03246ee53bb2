package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drains the owner's pending tasks and runs each of them on the calling thread.
 */
final class PendingTaskFlusher extends SafeRunnable {
    private SnapshotManager owner;

    PendingTaskFlusher(SnapshotManager owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        List<PendingTask> tasks = new ArrayList<>(SnapshotManager.getPendingTasks(this.owner).values());
        SnapshotManager.getPendingTasks(this.owner).clear();
        for (PendingTask task : tasks) {
            task.execute();
        }
    }
}
