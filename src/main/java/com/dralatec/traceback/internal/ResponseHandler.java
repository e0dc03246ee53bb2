/*
 * Turns the status of an upload call into follow-up work. Any code from 200 to 299 posts each sent
 * record's source to the queue, then queues upload-listener callbacks and a ViewTask on the main
 * thread. Any other code goes to onEventError, which posts only a ViewHandlerTask.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * The backend's answer to a batch: taken (2xx) deletes the batch's events and tells the upload
 * listeners; anything else keeps them for the next try.
 */
final class ResponseHandler implements EventCallback {

    final ConfigResultHandler owner;

    ResponseHandler(ConfigResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onEvent(CallRecord record) {
        int status = record.getStatus().getCode();
        if (status < 200 || status > 299) {
            onEventError(record, record.getJson());
            return;
        }
        MessageCenter queue = AdRequester.getQueue(owner.owner);
        // owner.pending holds the records of the batch just sent; every entry is read as a
        // JsonRecord.
        for (Object sent : owner.pending) {
            queue.postResult(((JsonRecord) sent).getSource());
        }
        for (AsyncStorage.VoidCallback listener : AdRequester.getUploadListeners(owner.owner)) {
            post(new CallbackTask(this, listener));
        }
        post(new ViewTask(this, record));
    }

    @Override
    public final void onEventError(CallRecord record, String message) {
        post(new ViewHandlerTask(this, record, message));
    }

    private static void post(SafeRunnable task) {
        // All follow-up work runs on the main thread, in the order it was posted.
        BackgroundExecutor.runOnMainThread(task);
    }
}
