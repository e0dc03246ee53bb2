package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;
import com.helpshift.network.request.Response;

import java.util.ArrayList;

class ConversationSyncErrorListener implements Response.ErrorListener {
    final ConversationManager owner;
    final ConversationManager target;
    final ArrayList items;

    ConversationSyncErrorListener(ConversationManager owner, ConversationManager target, ArrayList items) {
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
