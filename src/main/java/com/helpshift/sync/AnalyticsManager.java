/*
 * Collects campaign analytics events and uploads them. recordEvent hands each event to a task on
 * the shared single-thread executor. sync is run by the SyncController under this manager's data
 * type. It reads the stored event list, turns each event into a JSON object with its id, type
 * name, campaign id and value, and PUTs the whole array to /events/. The listeners get the ids
 * that were sent, so removeEvents can drop exactly those.
 */
package com.helpshift.sync;

import com.helpshift.campaigns.models.AnalyticsEvent;
import com.helpshift.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * The campaigns' analytics events: each is stored (key "kAnalyticsEvents"), then the stored ones go
 * to the backend in one batch; those it took are removed, the others stay for the next sync.
 */
public class AnalyticsManager implements SyncController.Syncable {
    private static final String TAG = "Helpshift_Analytics";
    static final String DATA_TYPE = "data_type_analytics_event";

    /**
     * Each manager makes its own KeyValueStorage, so events stored here are not visible to
     * DataManager or KeyedItemManager.
     */
    final KeyValueStorage storage = new KeyValueStorage();
    final SyncController syncController;
    final ExecutorService executor;
    private final CoreContext context;

    AnalyticsManager(CoreContext context) {
        this.context = context;
        this.syncController = context.syncController;
        this.executor = context.executor;
        // Registering in the constructor lets the SyncController find this manager as soon as
        // CoreContext has built it; a second registration under the same type would replace it in
        // the map.
        syncController.register(DATA_TYPE, this);
    }

    /**
     * Records the event on the campaign, with its value.
     */
    public void recordEvent(AnalyticsEvent.Type type, String campaignId, Boolean value) {
        // Returns at once: the event object is made on the caller's thread, but
        // AddAnalyticsEventTask handles it later on the executor thread.
        executor.submit(new AddAnalyticsEventTask(this, new AnalyticsEvent(type, campaignId, value)));
    }

    void processEvent(AnalyticsEvent.Type type, String campaignId) {
        Logger.debug(TAG, type + " on campaign " + campaignId);
    }

    @Override
    public void sync() {
        ArrayList<?> events = (ArrayList<?>) storage.get("kAnalyticsEvents");
        // A missing list means no request is made; an empty list still goes out, as an empty
        // batch.
        if (events == null) {
            return;
        }
        JSONArray batch = new JSONArray();
        // eventIds is filled in the same order as the batch, so the success listener gets exactly
        // the ids of the events in this request.
        String[] eventIds = new String[events.size()];
        for (int i = 0; i < eventIds.length; i++) {
            AnalyticsEvent event = (AnalyticsEvent) events.get(i);
            eventIds[i] = event.eventId;
            HashMap<String, Object> json = new HashMap<>();
            json.put("id", event.eventId);
            json.put("type", event.type.name());
            json.put("campaign_id", event.campaignId);
            json.put("value", event.value);
            batch.put(new JSONObject(json));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("events", batch.toString());
        // send runs the request on this thread, so the success or error listener has fired before
        // sync returns.
        context.send("PUT", "/events/", params, new EventBatchSuccessListener(this, this, eventIds),
                new EventBatchErrorListener(this, this));
    }

    void removeEvents(String[] eventIds) {
        new RemoveAnalyticsEventsTask(this, eventIds).run();
    }
}
