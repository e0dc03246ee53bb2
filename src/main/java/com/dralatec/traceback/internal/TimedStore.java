package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A key-value store backed by {@link AsyncStorage} in which every entry carries an expiry time.
 * Entries whose expiry time has passed are reported as expired.
 */
public final class TimedStore {

    private static char[] cipherChars = {};
    private static long cipherKey = -1526367001437498980L;

    // Period added to an entry's time to form its expiry time.
    static final long RETENTION_MILLIS = TimeUnit.DAYS.toMillis(7); // 7 days

    private PackageHelper preferences;
    private AsyncStorage store;

    public TimedStore(Context context) {
        this.preferences = new PackageHelper(context);
        this.store = new AsyncStorage(context, decode(0, '\u436a', 30).intern(), decode(30, '\0', 29).intern());
    }

    // Decodes the obfuscated string of the given length starting at the given offset.
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (cipherChars[offset + i] ^ i * cipherKey ^ key);
        }
        return new String(chars);
    }

    static long getRetentionMillis() {
        return RETENTION_MILLIS;
    }

    static AsyncStorage getStore(TimedStore timedStore) {
        return timedStore.store;
    }

    static PackageHelper getPackageHelper(TimedStore timedStore) {
        return timedStore.preferences;
    }

    static List<String> expiredKeys(Map map) {
        return findExpiredKeys(map);
    }

    // Returns the keys of the given map with the storage prefix removed.
    static List stripKeyPrefixes(Map map) {
        List list = new ArrayList<>();
        for (Object key : map.keySet()) {
            list.add(((String) key).substring(decode(188, '\0', 19).intern().length()));
        }
        return list;
    }

    // Returns the keys of all entries in the given map whose expiry time has passed.
    static List<String> findExpiredKeys(Map<String, String> map) {
        List<String> keys = new ArrayList<String>();
        for (String key : map.keySet()) {
            try {
                String val = map.get(key);
                JSONObject obj = new JSONObject(val);
                if (System.currentTimeMillis() > obj.optLong(decode(59, '\0', 9).intern())) {
                    keys.add(key);
                }
            } catch (JSONException e) {
                LogUtils.LogError(decode(75, '\0', 24).intern(), decode(138, '\0', 50).intern() + e.getLocalizedMessage());
            }
        }
        return keys;
    }

    // Stores a copy of `data` under the prefixed `key`, recording `ttlMillis` and an expiry time of `ttlMillis` plus the retention period.
    public final void storeWithExpiry(String key, long ttlMillis, JSONObject data) {
        JSONObject enriched = JsonUtils.copy(data, true);
        Long expiresAt = RETENTION_MILLIS + ttlMillis;
        try {
            enriched.put(decode(59, '\0', 9).intern(), expiresAt);
            enriched.put(decode(68, '\0', 3).intern(), ttlMillis);
            enriched.put(decode(71, '\0', 4).intern(), false);
        } catch (JSONException e) {
            LogUtils.LogError(decode(75, '\0', 24).intern(), decode(99, '\0', 38).intern() + e.getLocalizedMessage());
        }

        store.put(decode(188, '\0', 19).intern() + key, enriched.toString());
    }

    // -------------------------------------------------------------------------
    // Query
    // -------------------------------------------------------------------------

    // Asynchronously loads the stored entries and hands them to `callback`.
    public final void loadAll(final ResultCallback callback) {
        String storePattern = decode(137, '\0', 1).intern();
        store.getMapAsync(decode(188, '\0', 19).intern() + storePattern, new StoredMapCallback(this, callback));
    }

    /** The keys of the stored entries. */
    public final List<String> getEntries() {
        return stripKeyPrefixes(store.getMap(prefixKey("")));
    }

    public final PackageHelper getPreferences() {
        return preferences;
    }

    public static String prefixKey(String str) {
        return(decode(188, '\0', 19).intern() + str);
    }

    // Asynchronously reads the entry stored under the prefixed `key` and passes it, with `expiresSec`, to an update callback.
    public final void expireAfter(String key, final long expiresSec) {
        String prefixedKey = decode(188, '\0', 19).intern() + key;
        store.getStringAsync(prefixedKey, new TimestampedWriter(this, expiresSec, prefixedKey));
    }

    public interface ResultCallback {
        void onDataReceived(Map<String, JSONObject> data);
    }
}
