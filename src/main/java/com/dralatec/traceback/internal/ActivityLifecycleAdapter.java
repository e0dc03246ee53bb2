/*
 * Implements every activity lifecycle and app foreground callback with an empty body, so a tracker
 * that extends it overrides only the callbacks it reacts to. ActivityLifecycleTracker, for
 * example, leaves paused and returned-to-foreground empty.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.os.Bundle;

/**
 * An {@link AppForegroundListener} that ignores every call; subclasses take the ones they need.
 */
abstract class ActivityLifecycleAdapter implements AppForegroundListener {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Foreground and background changes belong to the same listener and are ignored here in the
     * same way.
     */
    @Override
    public void onAppReturnedToForeground(Activity activity) {
    }

    @Override
    public void onAppSentToBackground(Activity activity) {
    }
}
