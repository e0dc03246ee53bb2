/*
 * Builds an identify event at construction, holding userId and a linkedIds object that addLinkedId
 * keeps filling. linkedIds is held by reference, so ids added before send() go out with the event.
 * send() records and then flushes at once, whatever the batch size.
 */
package com.privera.libhhganalytics;

import org.json.JSONObject;

/**
 * Who the player is: the game's user id and the ids other systems know the player by.
 */
public class UserIdentity {
    private final AnalyticsClient client;
    private final AnalyticsEvent event;
    private final JSONObject linkedIds = new JSONObject();

    UserIdentity(AnalyticsClient client, String userId) {
        this.client = client;
        event = new AnalyticsEvent(client, "identify");
        AnalyticsEvent.put(event.json, "userId", userId);
        AnalyticsEvent.put(event.json, "linkedIds", linkedIds);
    }

    /** The player's id in another system ("Kochava", "Google", "Facebook", "e-mail"). */
    public void addLinkedId(String system, String id) {
        AnalyticsEvent.put(linkedIds, system, id);
    }

    /** Sends the identity now, with whatever is waiting. */
    public void send() {
        client.record(event);
        client.flush();
    }
}
