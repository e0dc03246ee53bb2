/*
 * Holds an event's JSON data together with a session identifier and a retained flag. It can wrap
 * the data and the identifier into a new JSON object under two keys produced by decode. The
 * single-argument constructor marks the event as not retained and gives it a fresh random UUID
 * string as its session id.
 */
package com.dralatec.traceback.internal;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionEvent {
    private static long longMask = 3871462225881239340L;
    private static int intMask;
    private static char charMask;
    private boolean retained;
    private String sessionId;
    private JSONObject data;

    SessionEvent(JSONObject data, boolean retained, String sessionId) {
        this.data = data;
        this.retained = retained;
        this.sessionId = sessionId;
    }

    SessionEvent(JSONObject data) {
        this(data, false, UUID.randomUUID().toString());
    }

    public final JSONObject getData() {
        return data;
    }

    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Android's JSONObject.put stores the data object itself rather than a copy, so later changes
     * to it appear in the returned JSON.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(decode('\0', 0, "", "", "").intern(), data);
        json.put(decode('\u3d9c', 0, "", "", "").intern(), sessionId);
        return json;
    }

    // Decodes an obfuscated string constant
    private static String decode(char key, int param, String s1, String s2, String s3) {
        char s3c[] = s3 != null ? s3.toCharArray() : null;
        char s2c[] = s2 != null ? s2.toCharArray() : null;
        char s1Mix[] = (s1 != null ? s1.toCharArray() : null).clone();
        char s2Mix[] = s2c.clone();
        s1Mix[0] = (char)(key ^ s1Mix[0]);
        s2Mix[2] += (char) param;
        int cSize = s3c.length;
        char results[] = new char[cSize];
        // Output length equals the length of s3. Each char is the s3 char XORed with one s1Mix
        // entry, which CharPairMixer.mixChars updates at every index, and with the three static
        // masks.
        for (int i = 0; i < cSize; i++) {
            CharPairMixer.mixChars(s1Mix, s2Mix, i);
            results[i] = (char)(s3c[i] ^ s1Mix[(i + 3) % 4] ^ longMask ^ intMask ^ charMask);
        }
        return new String(results);
    }
}
