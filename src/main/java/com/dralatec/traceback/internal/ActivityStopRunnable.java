/*
 * Runs a deferred stop event for one activity: if the tracker still matches that activity, its
 * callbacks hear onActivityStopped before any finishing check.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;

import com.dralatec.traceback.SafeRunnable;

final class ActivityStopRunnable
  extends SafeRunnable
{
  private ActivityLifecycleTracker tracker;
  private Activity mActivity;
  
  ActivityStopRunnable(ActivityLifecycleTracker tracker, Activity activity)
  {
    super();
    this.tracker = tracker;
    this.mActivity = activity;
  }
  
  @Override
  public final void safeRun()
  {
    if (ActivityLifecycleTracker.matchesActivity(this.tracker, this.mActivity)) {
      ActivityLifecycleTracker.getCallbacks(this.tracker).onActivityStopped(this.mActivity);
      // Finishing is reported only when listeners are present, no saved state is flagged and the
      // activity is finishing; the displayed flag plays no part on this path.
      if (ActivityLifecycleTracker.hasListeners(this.tracker) && !ActivityLifecycleTracker.isStateSaved(this.tracker) && this.mActivity.isFinishing()) {
        this.tracker.onActivityFinishing(this.mActivity);
      }
    }
  }
}
