package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

/**
 * Forwards an activity's resume to the tracker's callbacks, but only while the tracker still
 * matches that activity. It then clears the saved-state flag and marks the activity shown. If the
 * activity is not displayed yet or was restored, and is not finishing, it passes the activity and
 * its web views to the tracker. Last, it clears the restored flag.
 */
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
        if (ActivityLifecycleTracker.matchesActivity(this.owner, this.activity)) {
            ActivityLifecycleTracker.getCallbacks(this.owner).onActivityResumed(this.activity);
            ActivityLifecycleTracker.setStateSaved(this.owner, false);
            ActivityLifecycleTracker.setShown(this.owner, true);
            if ((!ActivityLifecycleTracker.isDisplayed(this.owner) || ActivityLifecycleTracker.isRestored(this.owner)) && !this.activity.isFinishing()) {
                this.owner.handleResumedActivity(this.activity, ActivityLifecycleTracker.findWebViews(this.activity));
            }
            ActivityLifecycleTracker.setRestored(this.owner, false);
        }
    }
}
