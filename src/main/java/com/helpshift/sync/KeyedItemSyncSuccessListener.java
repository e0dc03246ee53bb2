/*
 * Passes a successful per-key upload from KeyedItemManager.sync back to onItemsSynced, which trims
 * the sent items from the stored list and unmarks the key.
 */
package com.helpshift.sync;

import java.util.ArrayList;

import org.json.JSONArray;

import com.helpshift.network.request.Response;

class KeyedItemSyncSuccessListener implements Response.SuccessListener<JSONArray> {
    final String key;
    /**
     * The copy of the key's items made in sync; its size, not its content, decides how many stored
     * items are dropped.
     */
    final ArrayList items;
    final KeyedItemManager owner;
    final KeyedItemManager target;

    KeyedItemSyncSuccessListener(KeyedItemManager owner, KeyedItemManager target, ArrayList items, String key) {
        this.owner = owner;
        this.target = target;
        this.items = items;
        this.key = key;
    }

    @Override
    public void onSuccess(JSONArray res, Integer code) {
        // The items and key are reported as synced with false. KeyedItemPushSuccessListener
        // makes the same call with true.
        this.owner.onItemsSynced(this.target, this.items, this.key, false);
    }
}
