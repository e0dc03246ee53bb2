/*
 * Handles a failed property upload from DataManager.sync. It takes the sent keys out of the
 * syncing list it was given and stores the rest as the new syncing list, so the next sync sends
 * those keys again. Then it has the owner log the failure.
 */
package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;
import com.helpshift.network.request.Response;

import java.util.ArrayList;

class PropertyRemovalErrorListener implements Response.ErrorListener {
    /**
     * Property keys: the syncing list that sync wrote to storage after adding the keys it sent.
     */
    final ArrayList events;
    /**
     * The keys sent in the failed request.
     */
    final ArrayList removedEvents;
    final DataManager target;
    final DataManager owner;

    PropertyRemovalErrorListener(DataManager owner, ArrayList events, ArrayList removedEvents, DataManager target) {
        this.owner = owner;
        this.events = events;
        this.removedEvents = removedEvents;
        this.target = target;
    }

    @Override
    public void onError(NetworkError error, Integer code) {
        // This mutates the shared events list in place. The failed batch is taken out first so
        // that only the remaining events are re-saved as syncing keys.
        this.events.removeAll(this.removedEvents);
        // For example, with syncing [a, b, c] and sent [b, c], storage's syncing list becomes [a],
        // and b and c count as unsynced again.
        this.target.getStorage().setSyncingKeys(this.events);
        // Only the failed batch is reported as failed.
        this.owner.onPropertiesSyncFailed(this.target, this.removedEvents, error);
    }
}
