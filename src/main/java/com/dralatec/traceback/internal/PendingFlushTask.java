package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnable cleaning pending trackers.
 */
final class PendingFlushTask extends SafeRunnable {

    /**
     * Source manager.
     */
    private SnapshotManager source;

    /**
     * Initializes the runnable.
     *
     * @param manager {@link #source}
     */
    PendingFlushTask(
            final SnapshotManager manager) {
        this.source = manager;
    }

    @Override
    /**
     * Clears the pending trackers; they hear the activity lifecycle no more.
     */
    public final void safeRun() {
        final List<ActivityLifecycleTracker> trackers
                = new ArrayList<ActivityLifecycleTracker>(SnapshotManager.getLifecycleTrackers(source)
                    .values());
        SnapshotManager.getLifecycleTrackers(source)
                .clear();
        for (final ActivityLifecycleTracker tracker : trackers) {
            ActivityTracker
                    .getInstance()
                    .removeListener(tracker);
        }

    }

}
