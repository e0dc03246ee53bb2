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
        List<View> views = Dispatcher.access$5900(tracker);
        Dispatcher.access$6100(tracker).clear();
        Dispatcher.access$6100(tracker).addAll(Dispatcher.access$6000(tracker));

        int i = 0;
        for (i = 0; i < views.size(); i++) {
            View view = views.get(i);
            Dispatcher.access$6100(tracker).remove(view);

            if (Dispatcher.access$6000(tracker).contains(view)) {
                continue;
            }

            Dispatcher.access$6000(tracker).add(view);
            Dispatcher.access$6200(tracker, view);
        }

        i = 0;
        while (i < Dispatcher.access$6100(tracker).size()) {
            View view = Dispatcher.access$6100(tracker).get(i);
            Dispatcher.access$6000(tracker).remove(view);
            Dispatcher.access$6300(tracker, view);
            i++;
        }

        Dispatcher.access$6100(tracker).clear();
    }
}
