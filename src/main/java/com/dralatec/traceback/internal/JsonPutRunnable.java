package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the payload of a batch of events on the dispatcher's thread and hands it back on the main
 * thread.
 */
final class JsonPutRunnable extends SafeRunnable {

    private final MessageDispatcher owner;
    private final boolean flag;
    private final JSONArray events;
    final MessageDispatcher.Callback callback;

    JsonPutRunnable(MessageDispatcher owner, boolean flag, JSONArray events, MessageDispatcher.Callback callback) {
        this.owner = owner;
        this.flag = flag;
        this.events = events;
        this.callback = callback;
    }

    @Override
    public final void safeRun() throws Exception {
        JSONObject batch = new JSONObject();
        batch.put("events", events);
        BackgroundExecutor.runOnMainThread(new JsonDispatchRunnable(this, owner.buildPayload(batch, flag, false, false)));
    }
}
