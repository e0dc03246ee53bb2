/*
 * Delivers one JSON object to each listener in the given list, in list order, by calling onJson.
 * The list is unchecked, so an element that is not a JsonListener raises ClassCastException and
 * stops delivery to the listeners after it.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

import org.json.JSONObject;

/**
 * Delivers a JSON object to all given listeners.
 */
final class ListenerBroadcaster extends SafeRunnable {
    private AdRequester owner;
    private List listeners;
    private JSONObject data;

    ListenerBroadcaster(AdRequester owner, List listeners, JSONObject data) {
        this.owner = owner;
        this.listeners = listeners;
        this.data = data;
    }

    @Override
    public final void safeRun() {
        for (JsonListener listener : (List<JsonListener>)listeners) {
            listener.onJson(data);
        }
    }
}
