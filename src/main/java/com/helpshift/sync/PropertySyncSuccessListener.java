/*
 * Used by DataManager.sync. On success, the sent keys and values are removed from storage and
 * unmarked, and the sync is logged without the full-sync note.
 */
package com.helpshift.sync;

import com.helpshift.network.request.Response;

import java.util.ArrayList;

/**
 * Implements the raw Response.SuccessListener, so it is accepted where a
 * SuccessListener<JSONArray> is expected and receives the answer as Object.
 */
class PropertySyncSuccessListener implements Response.SuccessListener {
    final ArrayList events;
    final DataManager owner;
    final DataManager target;

    PropertySyncSuccessListener(DataManager owner, DataManager target, ArrayList events) {
        this.owner = owner;
        this.target = target;
        this.events = events;
    }

    @Override
    public void onSuccess(Object response, Integer e) {
        // The false flag is the only difference from PropertySyncJsonSuccessListener, which reports
        // the same events with true.
        this.owner.onPropertiesSynced(this.target, this.events, false);
    }
}
