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
        AdRequester.getStore(this.owner).a(json);
        AdRequester.getLoader(this.owner).postJson(
                        AdRequester.getHelper(this.owner).appendSuffix(AdRequester.getOwnerKey(this.owner)),
                        json, new ResponseHandler(this));
    }
}
