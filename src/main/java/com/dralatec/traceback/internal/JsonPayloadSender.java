package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a string value wrapped in a JSON payload.
 */
public final class JsonPayloadSender {

    private static int charOffset = 60;

    private static String decode(int length, int rotation, int delta, boolean reverse, String encoded) {
        final char[] source = (null != encoded ? encoded.toCharArray() : null);
        final char[] chars = new char[length];

        for (int i = 0; i < length; i++) {
            chars[i] = (char) (source[i] + delta);
            chars[i] -= charOffset;
        }

        if (rotation > 0) {
            final char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }

        if (reverse) {
            final char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = chars[length - i - 1];
            }
            return new String(reversed);
        } else {
            return new String(chars);
        }
    }

    public static void send(String s, AdRequester m) {
        final JSONObject v = new JSONObject();
        try {
            v.put(decode(4, 2, 170, true, "").intern(), s);
            m.sendEvent(decode(7, 4, 162, true, "").intern(), v);
        } catch (JSONException e) {
            LogUtils.LogError(
                    decode(27, 13, 154, true, "").intern(),
                    decode(29, 10, 156, false, "").intern(),
                    e
            );
            return;
        }
    }
}
