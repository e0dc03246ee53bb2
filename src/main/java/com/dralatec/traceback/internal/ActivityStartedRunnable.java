package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

/**
 * Forwards an activity's start to the tracker's callbacks only if the tracker still matches that
 * activity when the task runs; otherwise the task does nothing.
 */
final class ActivityStartedRunnable extends SafeRunnable
{
    private ActivityLifecycleTracker owner;
    private Activity activity;

    ActivityStartedRunnable(final ActivityLifecycleTracker owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (ActivityLifecycleTracker.matchesActivity(this.owner, this.activity)) {
            ActivityLifecycleTracker.getCallbacks(this.owner).onActivityStarted(this.activity);
        }
    }
}
