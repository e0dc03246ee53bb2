/*
 * Adds a full-size overlay to a parent view group and attaches a layout-change listener to the
 * parent, as one runnable the host can post.
 */
package com.dralatec.traceback.internal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class AddViewTask implements Runnable {
    private ViewGroup parent;
    private RelativeLayout overlay;
    private View.OnLayoutChangeListener layoutListener;
    private LayoutListenerManager host;

    AddViewTask(LayoutListenerManager host, ViewGroup parent, RelativeLayout overlay,
                View.OnLayoutChangeListener layoutListener) {
        this.host = host;
        this.parent = parent;
        this.overlay = overlay;
        this.layoutListener = layoutListener;
    }

    @Override
    public void run() {
        parent.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Removing the listener before adding it means repeated runs leave a single registration
        // on the parent rather than several.
        parent.removeOnLayoutChangeListener(layoutListener);
        parent.addOnLayoutChangeListener(layoutListener);
    }
}
