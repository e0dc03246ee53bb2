/*
 * Merges one view-ad request into the owner's map of pending tasks, keyed by what
 * SnapshotManager.buildKey derives from the JSON data. Requests with the same key share one
 * PendingTask, and each request's listener is attached to it.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import org.json.JSONObject;

final class ViewAdRunnable extends SafeRunnable {
    private SnapshotManager owner;
    private JSONObject data;
    private ViewFilter filter;
    private IViewAdListener listener;

    ViewAdRunnable(SnapshotManager snapshotManager, JSONObject jSONObject, ViewFilter viewFilter, IViewAdListener viewListener) {
        this.owner = snapshotManager;
        this.data = jSONObject;
        this.filter = viewFilter;
        this.listener = viewListener;
    }

    @Override
    public final void safeRun() {
        String key = SnapshotManager.buildKey(this.data);
        PendingTask existing = (PendingTask) SnapshotManager.getPendingTasks(this.owner).get(key);
        // With no task stored under this key, one is created and put in the map, so a later
        // request with the same key updates it instead of replacing it.
        if (existing == null) {
            existing = new PendingTask(SnapshotManager.getSourceName(this.owner), this.data, this.filter);
            SnapshotManager.getPendingTasks(this.owner).put(key, existing);
        } else {
            existing.update(SnapshotManager.getSourceName(this.owner), this.data, this.filter);
        }
        // Reached from both branches, so the listener joins whichever task now holds this key.
        existing.addListener(this.listener);
    }
}
