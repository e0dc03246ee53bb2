package com.dralatec.traceback.internal;

import android.widget.AbsListView;

import com.dralatec.traceback.FrameListener;

/**
 * FrameListener implementation that attaches ScrollBinder to visible AbsListViews each frame.
 */
final class ScrollAttachListener implements FrameListener {
    private ScrollBinder owner;

    /** Creates a listener tied to the provided ScrollBinder. */
    ScrollAttachListener(ScrollBinder scrollBinder) {
        this.owner = scrollBinder;
    }

    /**
     * Called each frame; installs the owner as the list view's scroll listener, keeping the previous one,
     * and unregisters itself once the view is gone or detached.
     */
    @Override
    public final void onFrameChanged() {
        AbsListView absListView = ScrollBinder.access$6000(this.owner).get();
        if ((absListView != null) && absListView.getParent() != null) {
            AbsListView.OnScrollListener existingScrollListener = ScrollBinder.access$6100(this.owner).getReflector().getOnScrollListener(absListView);
            if (existingScrollListener != this.owner) {
                if (existingScrollListener instanceof ScrollBinder) {
                    ScrollBinder otherScrollBinder = (ScrollBinder) existingScrollListener;
                    existingScrollListener = ScrollBinder.access$5900(otherScrollBinder);
                    ScrollBinder.access$6200(this.owner).putAll(ScrollBinder.access$6200(otherScrollBinder));
                }
                ScrollBinder.access$6300(this.owner, existingScrollListener);
                absListView.setOnScrollListener(this.owner);
                return;
            }
            return;
        }
        FrameListenerManager.getInstance().removeListener(this);
    }
}
