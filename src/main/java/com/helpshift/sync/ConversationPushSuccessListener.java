package com.helpshift.sync;

import java.util.ArrayList;

import org.json.JSONArray;

import com.helpshift.network.request.Response;

class ConversationPushSuccessListener implements Response.SuccessListener<JSONArray> {
    final String key;
    final ArrayList items;
    final ConversationManager owner;
    final ConversationManager target;

    ConversationPushSuccessListener(ConversationManager owner, ConversationManager target, ArrayList items, String key) {
        this.owner = owner;
        this.target = target;
        this.items = items;
        this.key = key;
    }

    @Override
    public void onSuccess(JSONArray res, Integer code) {
        // Same as ConversationSyncSuccessListener except for the true flag passed to
        // onItemsSynced.
        this.owner.onItemsSynced(this.target, this.items, this.key, true);
    }
}
