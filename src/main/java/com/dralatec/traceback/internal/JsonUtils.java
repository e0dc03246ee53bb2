package com.dralatec.traceback.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers of the SDK.
 */
public final class JsonUtils {

    /** A copy of the object's entries; nested objects are shared. */
    public static JSONObject copy(JSONObject json) {
        return copy(json, false);
    }

    /** A copy of the object; deep also copies nested objects and arrays. */
    public static JSONObject copy(JSONObject json, boolean deep) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            if (deep) {
                return new JSONObject(json.toString());
            }
            JSONObject copy = new JSONObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, json.opt(key));
            }
            return copy;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Puts the source's entries into the target; a nested object present in both is merged. */
    public static void merge(JSONObject target, JSONObject source) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = source.opt(key);
            Object existing = target.opt(key);
            try {
                if (existing instanceof JSONObject && value instanceof JSONObject) {
                    merge((JSONObject) existing, (JSONObject) value);
                } else {
                    target.put(key, value);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    /** A copy without the entries whose value is JSON null. */
    public static JSONObject normalize(JSONObject json) {
        JSONObject result = copy(json);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (json.isNull(key)) {
                result.remove(key);
            }
        }
        return result;
    }

    /** The strings of the array under the key, or the default when there is none. */
    public static List<String> optStringList(JSONObject json, String key, List<String> defaultValue) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return defaultValue;
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.optString(i));
        }
        return result;
    }

    /** The object's entries as strings. */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** Keeps the checksum of an event in its own data. */
    public static void persist(JSONObject json, int checksum) {
        try {
            json.put("checksum", checksum);
        } catch (JSONException ignored) {
        }
    }

    public static JSONObject createSessionObject(String name, String id, long startTime, long duration) {
        JSONObject session = new JSONObject();
        try {
            session.put("name", name);
            session.put("id", id);
            session.put("start", startTime);
            session.put("duration", duration);
        } catch (JSONException ignored) {
        }
        return session;
    }
}
