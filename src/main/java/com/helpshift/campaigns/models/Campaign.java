/*
 * Holds one campaign's immutable data and writes its body into a TextView.
 */
package com.helpshift.campaigns.models;

import android.app.Activity;
import android.widget.TextView;

/**
 * A campaign sent to the user: its id, title and message.
 */
public class Campaign {
    /**
     * The key CampaignManager stores campaigns under and checks against its dismissed set.
     */
    private final String identifier;
    public final String title;
    public final String body;

    public Campaign(String identifier, String title, String body) {
        this.identifier = identifier;
        this.title = title;
        this.body = body;
    }

    /**
     * The only way to read the identifier, which has no public field like title and body.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Shows the campaign's message in the activity's text view of that id.
     */
    public void show(int viewId, Activity activity) {
        ((TextView) activity.findViewById(viewId)).setText(body);
    }
}
