package com.dralatec.traceback.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one recorded call: its JSON payload as raw text, a timestamp, and a status code and
 * message that the constructor wraps in a Status. The text is parsed only when toJsonObject is
 * called.
 */
public final class CallRecord {
    private String json;
    private long timestamp;
    private Status status;

    public static final class Status {
        private int code;
        private String message;

        public Status(final int code, final String message) {
            this.code = code;
            this.message = message;
        }

        public final String getMessage() {
            return this.message;
        }

        public final int getCode() {
            return this.code;
        }
    }

    public CallRecord(final String json, final int code, final String message, final long timestamp) {
        this.json = json;
        this.timestamp = timestamp;
        this.status = new Status(code, message);
    }

    public final Status getStatus() {
        return this.status;
    }

    public final String getJson() {
        return this.json;
    }

    /**
     * Parses the stored text on every call, so each call returns a new object. Null or empty text
     * gives an empty JSONObject, while malformed text throws JSONException.
     */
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
