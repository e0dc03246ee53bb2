package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops and drops every window-view ad handler of a {@link SnapshotManager}.
 */
final class FlushAllTask extends SafeRunnable {
    private final SnapshotManager owner;

    FlushAllTask(SnapshotManager owner) {
        this.owner = owner;
    }

    @Override
    public final void safeRun() {
        List<QueuedEvent> events = new ArrayList<QueuedEvent>(SnapshotManager.getItemListeners(owner).values());
        SnapshotManager.getItemListeners(owner).clear();
        for (QueuedEvent event : events) {
            event.execute();
        }
    }
}
