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
        if (ActivityLifecycleTracker.access$7000(tracker, activity)) {
            ActivityLifecycleTracker.access$6300(tracker).onActivityCreated(activity, savedInstanceState);
            ActivityLifecycleTracker.access$6400(tracker);
            ActivityLifecycleTracker.access$6500(tracker, false);

            if (savedInstanceState != null) {
                ActivityLifecycleTracker.access$6600(tracker, savedInstanceState.getBoolean(ActivityLifecycleTracker.access$6800()));

                if (ActivityLifecycleTracker.access$6200(tracker)) {
                    ActivityLifecycleTracker.access$6500(tracker, true);
                }
                ActivityLifecycleTracker.access$6700(tracker, true);
            } else {
                ActivityLifecycleTracker.access$6600(tracker, false);
            }
        }
    }
}
