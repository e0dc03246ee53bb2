/*
 * Defers one event dispatch: it stores a tracker, an event name and JSON extras, and passes them
 * to AdTracker.dispatchEvent when run as a SafeRunnable.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class EventRunnable extends SafeRunnable {
    EventRunnable(AdTracker adTracker, String eventName, JSONObject extras) {
        this.tracker = adTracker;
        this.eventName = eventName;
        this.data = extras;
    }

    private AdTracker tracker;
    private String eventName;
    private JSONObject data;

    @Override
    public final void safeRun() {
        this.tracker.dispatchEvent(this.eventName, this.data);
    }
}
