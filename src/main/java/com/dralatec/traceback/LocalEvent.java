/*
 * Base for local event handlers. Subclasses implement onEvent, and the broadcast receiver that
 * delivers the event is stored on the handler so it can be retrieved later.
 */
package com.dralatec.traceback;

import android.content.BroadcastReceiver;

import org.json.JSONObject;

/**
 * A handler of a named local event: its parameters, then the objects that came with it.
 */
public abstract class LocalEvent {

    private BroadcastReceiver broadcastReceiver;

    public abstract void onEvent(JSONObject parameters, Object... otherParams);

    public final void setBroadcastReceiver(BroadcastReceiver receiver) {
        broadcastReceiver = receiver;
    }

    public final BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    /** The object at the index, or null when fewer came. */
    protected final Object getParam(int index, Object[] otherParams) {
        // The check covers both a null array and a short one: with two objects, index 1 returns
        // the second object and index 2 returns null.
        return otherParams != null && index < otherParams.length ? otherParams[index] : null;
    }
}
