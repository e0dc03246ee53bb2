/*
 * Finds or creates the activity lifecycle tracker for one piece of ad data, then attaches the
 * given listener and adapter to it. The trackers live in a map owned by the SnapshotManager, keyed
 * by an identity built from the JSON data.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdRegistrationTask extends SafeRunnable {
    private SnapshotManager owner;
    private JSONObject data;
    private IActivityAdListener listener;
    private ActivityLifecycleAdapter adCallback;

    AdRegistrationTask(SnapshotManager owner, JSONObject data, IActivityAdListener listener, ActivityLifecycleAdapter adCallback) {
        this.owner = owner;
        this.data = data;
        this.listener = listener;
        this.adCallback = adCallback;
    }

    @Override
    public final void safeRun() {
        // Registrations whose data yields the same key share one tracker.
        String identity = SnapshotManager.buildKey(this.data);
        ActivityLifecycleTracker existing = (ActivityLifecycleTracker) SnapshotManager.getLifecycleTrackers(this.owner).get(identity);
        // On a miss, the new tracker is stored before listeners are attached, so later tasks with
        // the same key find it. On a hit, the tracker is reconfigured with the latest source name
        // and data rather than replaced.
        if (existing == null) {
            ActivityLifecycleTracker newAdapter = new ActivityLifecycleTracker(SnapshotManager.getSourceName(this.owner), this.data);
            SnapshotManager.getLifecycleTrackers(this.owner).put(identity, newAdapter);
            existing = newAdapter;
        } else {
            existing.configure(SnapshotManager.getSourceName(this.owner), this.data);
        }
        existing.addListener(this.listener);
        existing.addAdapter(this.adCallback);
    }
}
