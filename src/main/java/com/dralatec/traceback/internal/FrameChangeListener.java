/*
 * On each frame change, compares the dispatcher's current root views with its known-view list,
 * adds new views to that list and drops vanished ones, reporting each newly seen view through
 * notifyDetached and each vanished one through notifyAttached.
 */
package com.dralatec.traceback.internal;

import android.view.View;

import com.dralatec.traceback.FrameListener;

import java.util.List;

final class FrameChangeListener implements FrameListener {
    private Dispatcher tracker;

    FrameChangeListener(Dispatcher dispatcher) {
        tracker = dispatcher;
    }

    @Override
    public final void onFrameChanged() {
        List<View> views = Dispatcher.getRootViews(tracker);
        Dispatcher.getGoneViews(tracker).clear();
        // The gone list starts as a copy of every known view; each view still present is struck
        // off below, so whatever remains afterwards has disappeared since the last frame.
        Dispatcher.getGoneViews(tracker).addAll(Dispatcher.getKnownViews(tracker));

        int i = 0;
        for (i = 0; i < views.size(); i++) {
            View view = views.get(i);
            Dispatcher.getGoneViews(tracker).remove(view);

            if (Dispatcher.getKnownViews(tracker).contains(view)) {
                continue;
            }

            Dispatcher.getKnownViews(tracker).add(view);
            Dispatcher.notifyDetached(tracker, view);
        }

        i = 0;
        while (i < Dispatcher.getGoneViews(tracker).size()) {
            View view = Dispatcher.getGoneViews(tracker).get(i);
            Dispatcher.getKnownViews(tracker).remove(view);
            Dispatcher.notifyAttached(tracker, view);
            i++;
        }

        Dispatcher.getGoneViews(tracker).clear();
    }
}
