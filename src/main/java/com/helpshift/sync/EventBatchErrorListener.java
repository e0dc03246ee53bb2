/*
 * Handles a failed analytics batch request by reporting the failure for the analytics data type to
 * the sync controller of the store manager, passing the network error along with it.
 */
package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;
import com.helpshift.network.request.Response;

class EventBatchErrorListener implements Response.ErrorListener {
    final AnalyticsManager owner;
    final AnalyticsManager store;

    EventBatchErrorListener(AnalyticsManager owner, AnalyticsManager store) {
        this.owner = owner;
        this.store = store;
    }

    @Override
    public void onError(NetworkError error, Integer code) {
        this.store.syncController.onSyncFailed("data_type_analytics_event", error);
    }
}
