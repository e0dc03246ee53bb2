/*
 * Forwards a failed property upload to the owner's onPropertiesSyncFailed with the captured list
 * and the error. The syncing list in storage is left as it is, so those keys stay marked as
 * syncing.
 */
package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;
import com.helpshift.network.request.Response;

import java.util.ArrayList;

class PropertySyncErrorListener implements Response.ErrorListener {
    /**
     * Passed on as it is; not copied.
     */
    final ArrayList events;
    final DataManager owner;
    final DataManager target;

    PropertySyncErrorListener(DataManager owner, DataManager target, ArrayList events) {
        this.owner = owner;
        this.target = target;
        this.events = events;
    }

    @Override
    public void onError(NetworkError error, Integer code) {
        // This reports the whole events list captured at construction as failed, with the network
        // error passed through.
        this.owner.onPropertiesSyncFailed(this.target, this.events, error);
    }
}
