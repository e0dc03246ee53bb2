package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class ActivityResumedRunnable extends SafeRunnable
{
    private ActivityLifecycleTracker owner;
    private Activity activity;

    ActivityResumedRunnable(final ActivityLifecycleTracker owner, final Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void safeRun() {
        if (ActivityLifecycleTracker.access$7000(this.owner, this.activity)) {
            ActivityLifecycleTracker.access$6300(this.owner).onActivityResumed(this.activity);
            ActivityLifecycleTracker.access$6900(this.owner, false);
            ActivityLifecycleTracker.access$6500(this.owner, true);
            if ((!ActivityLifecycleTracker.access$6200(this.owner) || ActivityLifecycleTracker.access$6000(this.owner)) && !this.activity.isFinishing()) {
                this.owner.handleResumedActivity(this.activity, ActivityLifecycleTracker.access$7100(this.activity));
            }
            ActivityLifecycleTracker.access$6700(this.owner, false);
        }
    }
}
