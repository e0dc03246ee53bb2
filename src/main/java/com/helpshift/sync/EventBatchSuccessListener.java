/*
 * Handles a successful analytics batch upload by submitting a ResetEventSyncTask to the store's
 * executor. That task reads this listener's store and eventIds, so the cleanup runs on the
 * executor rather than inside the callback.
 */
package com.helpshift.sync;

import org.json.JSONArray;

import com.helpshift.network.request.Response;

class EventBatchSuccessListener implements Response.SuccessListener<JSONArray> {
    final String[] eventIds;
    final AnalyticsManager store;
    final AnalyticsManager owner;

    EventBatchSuccessListener(AnalyticsManager owner, AnalyticsManager store, String[] eventIds) {
        this.owner = owner;
        this.store = store;
        this.eventIds = eventIds;
    }

    @Override
    public void onSuccess(JSONArray res, Integer code) {
        this.store.executor.submit(new ResetEventSyncTask(this));
    }
}
