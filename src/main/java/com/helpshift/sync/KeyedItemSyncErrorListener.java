/*
 * Reports a failed keyed-item upload to the owner, with its captured list and the error; the
 * storage's syncing list is not touched here.
 */
package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;
import com.helpshift.network.request.Response;

import java.util.ArrayList;

class KeyedItemSyncErrorListener implements Response.ErrorListener {
    final KeyedItemManager owner;
    final KeyedItemManager target;
    /**
     * Forwarded as it is, neither copied nor changed here.
     */
    final ArrayList items;

    KeyedItemSyncErrorListener(KeyedItemManager owner, KeyedItemManager target, ArrayList items) {
        this.owner = owner;
        this.target = target;
        this.items = items;
    }

    @Override
    public void onError(NetworkError error, Integer code) {
        // The whole items list captured at construction is reported as failed, with the network
        // error passed through.
        this.owner.onItemsSyncFailed(this.target, this.items, error);
    }
}
