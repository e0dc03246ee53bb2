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
        AbsListView absListView = ScrollBinder.getView(this.owner).get();
        if ((absListView != null) && absListView.getParent() != null) {
            AbsListView.OnScrollListener existingScrollListener = ScrollBinder.getServices(this.owner).getReflector().getOnScrollListener(absListView);
            if (existingScrollListener != this.owner) {
                if (existingScrollListener instanceof ScrollBinder) {
                    ScrollBinder otherScrollBinder = (ScrollBinder) existingScrollListener;
                    existingScrollListener = ScrollBinder.getWrapped(otherScrollBinder);
                    ScrollBinder.getListeners(this.owner).putAll(ScrollBinder.getListeners(otherScrollBinder));
                }
                ScrollBinder.setWrapped(this.owner, existingScrollListener);
                absListView.setOnScrollListener(this.owner);
                return;
            }
            return;
        }
        FrameListenerManager.getInstance().removeListener(this);
    }
}
