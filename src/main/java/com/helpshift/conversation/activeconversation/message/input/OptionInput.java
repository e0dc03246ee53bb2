/*
 * Parses option data: the text constructor reads the JSON and hands it to the private one, which
 * fills the shared fields and then adds one Option per entry, in order.
 */
package com.helpshift.conversation.activeconversation.message.input;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A question answered by picking one of its "options" (each {"title"}).
 */
public class OptionInput extends Input {
    public final List<Option> options = new ArrayList<>();

    public OptionInput(String data) {
        this(read(data));
    }

    private OptionInput(JSONObject json) {
        super(json);
        JSONArray list = json.optJSONArray("options");
        // A missing options array gives an empty list, and an entry without a title gets an empty
        // title.
        for (int i = 0; list != null && i < list.length(); i++) {
            options.add(new Option(list.optJSONObject(i).optString("title")));
        }
    }

    public static class Option {
        public final String title;

        public Option(String title) {
            this.title = title;
        }
    }
}
