/*
 * Adds foreground and background transition events, each carrying an activity, to the standard
 * activity lifecycle callbacks.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.app.Application;

public abstract interface AppForegroundListener
  extends Application.ActivityLifecycleCallbacks
{
  public abstract void onAppReturnedToForeground(Activity activity);
  
  public abstract void onAppSentToBackground(Activity activity);
}
