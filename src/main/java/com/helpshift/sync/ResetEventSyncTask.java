/*
 * Runs after a successful upload. It deletes the sent events from storage, then marks analytics
 * data as synced with the sync controller.
 */
package com.helpshift.sync;

class ResetEventSyncTask implements Runnable {
    final EventBatchSuccessListener owner;

    ResetEventSyncTask(EventBatchSuccessListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.store.removeEvents(this.owner.eventIds);
        this.owner.store.syncController.onDataSynced("data_type_analytics_event", false);
    }
}
