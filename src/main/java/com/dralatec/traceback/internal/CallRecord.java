package com.dralatec.traceback.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallRecord {
    private String json;
    private long timestamp;
    private Source source;

    public static final class Source {
        private int id;
        private String name;

        public Source(final int id, final String name) {
            this.id = id;
            this.name = name;
        }

        public final String getName() {
            return this.name;
        }

        public final int getId() {
            return this.id;
        }
    }

    public CallRecord(final String json, final int id, final String name, final long timestamp) {
        this.json = json;
        this.timestamp = timestamp;
        this.source = new Source(id, name);
    }

    public final Source getSource() {
        return this.source;
    }

    public final String getJson() {
        return this.json;
    }

    public final JSONObject toJsonObject() throws JSONException {
        if (!TextUtils.isEmpty(this.json)) {
            return new JSONObject(this.json);
        }
        return new JSONObject();
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
