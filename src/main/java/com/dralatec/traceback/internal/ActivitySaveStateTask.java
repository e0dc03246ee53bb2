/*
 * Forwards an activity's save-instance-state event to the tracker's callbacks, but only when the
 * tracker matches that activity, then stores the tracker's displayed flag in the bundle and marks
 * the tracker's state as saved.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

final class ActivitySaveStateTask extends SafeRunnable {
    private ActivityLifecycleTracker owner;
    private Activity activity;
    private Bundle bundle;

    ActivitySaveStateTask(ActivityLifecycleTracker owner, Activity activity, Bundle bundle) {
        super();
        this.owner = owner;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public final void safeRun() {
        if (ActivityLifecycleTracker.matchesActivity(this.owner, this.activity)) {
            ActivityLifecycleTracker.getCallbacks(this.owner).onActivitySaveInstanceState(this.activity, this.bundle);
            // A null bundle still reaches the callbacks and still sets the saved flag; only the
            // extra boolean write is skipped.
            if (this.bundle != null) {
                this.bundle.putBoolean(ActivityLifecycleTracker.getSavedStateKey(), ActivityLifecycleTracker.isDisplayed(this.owner));
            }
            ActivityLifecycleTracker.setStateSaved(this.owner, true);
        }
    }
}
