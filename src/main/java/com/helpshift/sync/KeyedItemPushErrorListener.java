/*
 * Handles a failed keyed-item upload: it rewrites the syncing list without the failed key, then
 * reports the failure through the owner. KeyedItemManager.sync builds one per key, passing a
 * snapshot of the syncing list taken at that moment and a list holding just that key.
 */
package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;
import com.helpshift.network.request.Response;

import java.util.ArrayList;

class KeyedItemPushErrorListener implements Response.ErrorListener {
    /**
     * Holds syncing keys, the snapshot taken in sync, not item values.
     */
    final ArrayList items;
    final KeyedItemManager owner;
    final ArrayList removed;
    final KeyedItemManager target;

    KeyedItemPushErrorListener(KeyedItemManager owner, ArrayList items, ArrayList removed, KeyedItemManager target) {
        this.owner = owner;
        this.items = items;
        this.removed = removed;
        this.target = target;
    }

    @Override
    public void onError(NetworkError networkError, Integer code) {
        // This mutates the shared items list in place. The failed batch is removed before the rest
        // are re-saved as syncing keys.
        this.items.removeAll(this.removed);
        // Replaces the storage's whole syncing list with the snapshot minus the failed keys. For
        // example, snapshot [a, b] with removed [a] leaves [b].
        this.target.storage.setSyncingKeys(this.items);
        // Only the failed batch is reported as failed.
        this.owner.onItemsSyncFailed(this.target, this.removed, networkError);
    }
}
