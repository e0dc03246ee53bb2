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
    if (ActivityLifecycleTracker.access$7000(this.tracker, this.mActivity)) {
      ActivityLifecycleTracker.access$6300(this.tracker).onActivityDestroyed(this.mActivity);
      if (ActivityLifecycleTracker.access$6100(this.tracker) && ActivityLifecycleTracker.access$6200(this.tracker) && this.mActivity.isFinishing()) {
        this.tracker.onActivityFinishing(this.mActivity);
      }
    }
  }
}
