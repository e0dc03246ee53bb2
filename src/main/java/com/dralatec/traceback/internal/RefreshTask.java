/*
 * Runs as a background task that stores the snapshot's config as the manager's source name, then
 * passes that name to every registered lifecycle tracker, item listener and pending task. The name
 * is written first and read back through SnapshotManager.getSourceName for each callback.
 * Callbacks go in a fixed order: trackers, then item listeners, then pending tasks.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.Iterator;

/**
 * Background refresh task
 */
final class RefreshTask extends SafeRunnable {
    private SnapshotManager manager;
    private Snapshot snapshot;

    /**
     * Constructor
     */
    RefreshTask(SnapshotManager mgr, Snapshot snap) {
        this.manager = mgr;
        this.snapshot = snap;
    }

    /**
     * Execute refresh
     */
    @Override
    public void safeRun() {
        // Must come before the loops, because every callback below receives the value read back
        // after this write.
        SnapshotManager.setSourceName(this.manager, this.snapshot.getConfig());
        // Only the map values are visited and the keys are ignored; the raw Iterator needs a cast
        // on each element.
        for (Iterator iterator = SnapshotManager.getLifecycleTrackers(this.manager).values().iterator(); iterator.hasNext();) {
            ActivityLifecycleTracker callback = (ActivityLifecycleTracker) iterator.next();
            callback.onConfigUpdated(SnapshotManager.getSourceName(this.manager));
        }
        for (Iterator iterator = SnapshotManager.getItemListeners(this.manager).values().iterator(); iterator.hasNext();) {
            QueuedEvent event = (QueuedEvent) iterator.next();
            event.onConfigUpdated(SnapshotManager.getSourceName(this.manager));
        }
        for (Iterator iterator = SnapshotManager.getPendingTasks(this.manager).values().iterator(); iterator.hasNext();) {
            PendingTask handler = (PendingTask) iterator.next();
            handler.onConfigUpdated(SnapshotManager.getSourceName(this.manager));
        }
    }
}
