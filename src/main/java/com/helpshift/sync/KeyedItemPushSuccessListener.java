/*
 * Reports a successful keyed-item upload to the owner: the target manager, the items that were
 * sent and their key, marked as a full sync.
 */
package com.helpshift.sync;

import java.util.ArrayList;

import org.json.JSONArray;

import com.helpshift.network.request.Response;

class KeyedItemPushSuccessListener implements Response.SuccessListener<JSONArray> {
    final String key;
    /**
     * The copy taken when the request was built; its size decides how much of the stored list
     * onItemsSynced trims.
     */
    final ArrayList items;
    final KeyedItemManager owner;
    final KeyedItemManager target;

    KeyedItemPushSuccessListener(KeyedItemManager owner, KeyedItemManager target, ArrayList items, String key) {
        this.owner = owner;
        this.target = target;
        this.items = items;
        this.key = key;
    }

    @Override
    public void onSuccess(JSONArray res, Integer code) {
        // Same as KeyedItemSyncSuccessListener except for the true flag passed to
        // onItemsSynced.
        this.owner.onItemsSynced(this.target, this.items, this.key, true);
    }
}
