/*
 * Base of a bot question's input. Subclasses parse the data with read, then pass the JSON to this
 * constructor, which fills the shared fields.
 */
package com.helpshift.conversation.activeconversation.message.input;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a bot's question lets the user answer, from the backend's JSON: "required" (no skipping)
 * and "skip_label" (the skip button's text).
 */
public class Input {
    public final boolean required;
    public final String skipLabel;

    Input(JSONObject json) {
        // A missing "required" reads as false, so the question can be skipped.
        required = json.optBoolean("required");
        // A missing skip label reads as "Skip"; TextInput also falls back to it for its default
        // reply.
        skipLabel = json.optString("skip_label", "Skip");
    }

    /** The JSON of the data; unreadable data is refused (IllegalArgumentException). */
    static JSONObject read(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
