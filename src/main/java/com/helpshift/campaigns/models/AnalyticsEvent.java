/*
 * Holds a user action on a campaign, with a random id for each instance.
 */
package com.helpshift.campaigns.models;

import java.util.UUID;

/**
 * Something the user did with a campaign, with its value, to be synced to the backend.
 */
public class AnalyticsEvent {
    public enum Type {
        DISMISSED
    }

    /**
     * A new random UUID for each instance, so two events with the same type, campaign and value
     * are still told apart.
     */
    public final String eventId = UUID.randomUUID().toString();
    public final Type type;
    public final String campaignId;
    public final Boolean value;

    public AnalyticsEvent(Type type, String campaignId, Boolean value) {
        this.type = type;
        this.campaignId = campaignId;
        this.value = value;
    }
}
