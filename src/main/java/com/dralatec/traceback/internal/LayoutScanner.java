package com.dralatec.traceback.internal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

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
            if (group.getContext() instanceof Activity) {
                group = LayoutListenerManager.access$6100(group, (ViewGroup)((Activity)group.getContext()).findViewById(android.R.id.content));
            }
            LayoutListenerManager.access$6300(this.owner, group, LayoutListenerManager.access$6200(this.owner, group));
        }
    }
}
