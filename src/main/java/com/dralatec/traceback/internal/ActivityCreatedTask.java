/*
 * Runs the tracker's created-activity step: only when the tracker still matches the given
 * activity, it forwards onActivityCreated to the tracker's callbacks, clears the reported state,
 * resets shown, and rebuilds the displayed flag from the saved bundle.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.os.Bundle;

import com.dralatec.traceback.SafeRunnable;

final class ActivityCreatedTask extends SafeRunnable {
    private ActivityLifecycleTracker tracker;
    private Activity activity;
    private Bundle savedInstanceState;

    ActivityCreatedTask(ActivityLifecycleTracker tracker, Activity activity, Bundle savedInstanceState) {
        this.tracker = tracker;
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public final void safeRun() {
        if (ActivityLifecycleTracker.matchesActivity(tracker, activity)) {
            ActivityLifecycleTracker.getCallbacks(tracker).onActivityCreated(activity, savedInstanceState);
            ActivityLifecycleTracker.clearReported(tracker);
            ActivityLifecycleTracker.setShown(tracker, false);

            // A non-null bundle means the activity is being recreated, so displayed is read back
            // from the saved-state key, shown is raised again if it was displayed, and restored is
            // set; a fresh start forces displayed to false.
            if (savedInstanceState != null) {
                ActivityLifecycleTracker.setDisplayed(tracker, savedInstanceState.getBoolean(ActivityLifecycleTracker.getSavedStateKey()));

                if (ActivityLifecycleTracker.isDisplayed(tracker)) {
                    ActivityLifecycleTracker.setShown(tracker, true);
                }
                ActivityLifecycleTracker.setRestored(tracker, true);
            } else {
                ActivityLifecycleTracker.setDisplayed(tracker, false);
            }
        }
    }
}
