/*
 * Runs a deferred destroy event for one activity against the tracker: if the tracker still matches
 * that activity, its callbacks hear onActivityDestroyed first.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class ActivityDestroyRunnable
  extends SafeRunnable
{
  private ActivityLifecycleTracker tracker;
  private Activity mActivity;
  
  ActivityDestroyRunnable(ActivityLifecycleTracker tracker, Activity activity)
  {
    super();
    this.tracker = tracker;
    this.mActivity = activity;
  }
  
  @Override
  public final void safeRun()
  {
    if (ActivityLifecycleTracker.matchesActivity(this.tracker, this.mActivity)) {
      ActivityLifecycleTracker.getCallbacks(this.tracker).onActivityDestroyed(this.mActivity);
      // Finishing goes to the tracker only when listeners are present, the tracker reports
      // displayed, and the activity itself is finishing.
      if (ActivityLifecycleTracker.hasListeners(this.tracker) && ActivityLifecycleTracker.isDisplayed(this.tracker) && this.mActivity.isFinishing()) {
        this.tracker.onActivityFinishing(this.mActivity);
      }
    }
  }
}
