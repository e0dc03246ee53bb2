package com.dralatec.traceback.internal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ignores attach events. For each detached ViewGroup, it asks the manager to attach an overlay
 * driven by a newly created layout listener for that group.
 */
final class LayoutScanner implements ViewEventListener
{
    private LayoutListenerManager owner;

    LayoutScanner(final LayoutListenerManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onViewAttached(final View view) {
    }

    @Override
    public final void onViewDetached(final View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            // When the group's context is an activity, the target becomes whatever childOfRoot
            // returns for the group and the activity's content view.
            if (group.getContext() instanceof Activity) {
                group = LayoutListenerManager.childOfRoot(group, (ViewGroup)((Activity)group.getContext()).findViewById(android.R.id.content));
            }
            LayoutListenerManager.attachOverlay(this.owner, group, LayoutListenerManager.newLayoutListener(this.owner, group));
        }
    }
}
