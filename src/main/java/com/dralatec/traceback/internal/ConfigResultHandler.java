/*
 * Acts as the MessageDispatcher callback for one batch. When a result arrives, the owning
 * AdRequester's batch listeners get the JSON first, and then the same JSON is posted to the
 * owner's URLs with the batch path appended. The ResponseHandler receives this handler, so the
 * array, pending list and listener kept here are available when the reply is handled.
 */
package com.dralatec.traceback.internal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfigResultHandler implements MessageDispatcher.Callback {
    final AdRequester owner;
    final JSONArray array;
    final List pending;
    final EventCallback listener;

    ConfigResultHandler(AdRequester adRequester, JSONArray array, List list, EventCallback eventCallback) {
        this.owner = adRequester;
        this.array = array;
        this.pending = list;
        this.listener = eventCallback;
    }

    @Override
    public void onResult(JSONObject json) {
        // Listeners see the payload before the upload starts.
        this.owner.notifyBatchListeners(json);
        AdRequester.getNetworkClient(this.owner).postJson(
                        AdRequester.getUrls(this.owner).appendSuffix(AdRequester.getBatchPath(this.owner)),
                        json, new ResponseHandler(this));
    }
}
