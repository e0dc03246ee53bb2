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
        SnapshotManager.access$6300(this.manager, this.snapshot.getConfig());
        for (Iterator iterator = SnapshotManager.access$6200(this.manager).values().iterator(); iterator.hasNext();) {
            ActivityLifecycleTracker callback = (ActivityLifecycleTracker) iterator.next();
            callback.onConfigUpdated(SnapshotManager.access$5900(this.manager));
        }
        for (Iterator iterator = SnapshotManager.access$6000(this.manager).values().iterator(); iterator.hasNext();) {
            ItemListener event = (ItemListener) iterator.next();
            event.onConfigUpdated(SnapshotManager.access$5900(this.manager));
        }
        for (Iterator iterator = SnapshotManager.access$6100(this.manager).values().iterator(); iterator.hasNext();) {
            AdEventHandler handler = (AdEventHandler) iterator.next();
            handler.onConfigUpdated(SnapshotManager.access$5900(this.manager));
        }
    }
}
