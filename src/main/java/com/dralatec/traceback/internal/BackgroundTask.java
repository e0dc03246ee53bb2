/*
 * Tells the tracker's callbacks that the app went to the background, but only while the tracker
 * still matches the activity this task was built for; otherwise running it does nothing.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class BackgroundTask extends SafeRunnable {
    private ActivityLifecycleTracker tracker;
    private Activity activity;

    BackgroundTask(ActivityLifecycleTracker tracker, Activity activity) {
        this.tracker = tracker;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (ActivityLifecycleTracker.matchesActivity(tracker, activity)) {
            ActivityLifecycleTracker.getCallbacks(tracker).onAppSentToBackground(activity);
        }
    }
}
