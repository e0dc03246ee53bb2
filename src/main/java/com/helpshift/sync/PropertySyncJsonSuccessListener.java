/*
 * Reports a successful property upload to the owner, which removes the sent keys and their values,
 * unmarks them, and logs a full sync.
 */
package com.helpshift.sync;

import java.util.ArrayList;

import org.json.JSONArray;

import com.helpshift.network.request.Response;

class PropertySyncJsonSuccessListener implements Response.SuccessListener<JSONArray> {
    /**
     * The sent keys; onPropertiesSynced casts each one to String.
     */
    final ArrayList events;
    final DataManager owner;
    final DataManager target;

    PropertySyncJsonSuccessListener(DataManager owner, DataManager target, ArrayList events) {
        this.owner = owner;
        this.target = target;
        this.events = events;
    }

    @Override
    public void onSuccess(JSONArray res, Integer code) {
        // Same as PropertySyncSuccessListener except for the true flag passed to onPropertiesSynced.
        this.owner.onPropertiesSynced(this.target, this.events, true);
    }
}
