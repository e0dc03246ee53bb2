/*
 * Callback that takes a stored JSON string, sets one field to the timestamp given at construction
 * and removes another field. It then writes the result into the TimedStore's store under the key
 * given at construction. A null result leaves the store untouched. Text that fails to parse as
 * JSON is dropped silently, so nothing is written.
 */
package com.dralatec.traceback.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache timestamp update callback
 */
final class TimestampedWriter implements AsyncStorage.StringCallback {
    /**
     * Subtracted from every char after the per-call shift in decode.
     */
    private static int charOffset = 28;
    private TimedStore store;
    private long timestamp;
    private String key;

    /**
     * Constructor
     */
    TimestampedWriter(TimedStore tracker, long ts, String k) {
        store = tracker;
        timestamp = ts;
        key = k;
    }

    /**
     * Load callback
     */
    @Override
    public void onResult(String itemListener) {
        if (itemListener == null) {
            return;
        }
        try {
            JSONObject payload = new JSONObject(itemListener);
            payload.put(decode(3, 1, 138, true, "").intern(), timestamp);
            payload.remove(decode(4, 2, 135, true, "").intern());
            TimedStore.getStore(store).putString(key, payload.toString());
        } catch (JSONException e) {
            // ignore
        }
    }

    // Shifts each char, rotates the result left by the given count and optionally reverses it
    private static String decode(int length, int rotation, int shift, boolean reverse, String source) {
        // Each char becomes source char + shift - charOffset, so the source must hold at least
        // length chars. For example, with length 4 and rotation 1, abcd becomes bcda, and
        // reversing then gives adcb.
        char[] chars = source != null ? source.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            shifted[i] = (char) (chars[i] + shift);
            shifted[i] -= charOffset;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            int split = length - rotation;
            System.arraycopy(copy, 0, shifted, split, rotation);
            System.arraycopy(copy, rotation, shifted, 0, split);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = shifted[length - i - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }
}
