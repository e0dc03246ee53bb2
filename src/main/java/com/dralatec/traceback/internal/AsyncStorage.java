/*
 * Wraps one SharedPreferences file whose keys all start with this instance's prefix. It adds
 * asynchronous reads and writes on a single storage thread shared by every instance, timestamped
 * writes for expiry checks, and a cached count of entries per key prefix. Every write through this
 * class clears the whole count cache, so counts are recomputed from the file on the next countFor.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's key-value storage: a preferences file whose keys carry a prefix. The async calls run on
 * the storage thread and answer on the main thread.
 */
public final class AsyncStorage {

    /**
     * Created lazily by getHandler and shared by all instances.
     */
    private static Handler handler;
    /**
     * Shared by all instances and guarded by its own lock.
     */
    private static final Map<String, Integer> counts = new HashMap<>();

    private final SharedPreferences prefs;
    private final String prefix;

    public interface StringCallback {
        void onResult(String value);
    }

    public interface VoidCallback {
        void onUpdate();
    }

    public interface MapCallback {
        void onDataReceived(HashMap<String, String> values);
    }

    public interface BoolCallback {
        void onResult(boolean expired);
    }

    public AsyncStorage(Context context, String name, String prefix) {
        // The application context is used so no activity is held.
        this.prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        this.prefix = prefix;
    }

    /** The storage thread. */
    public static synchronized Handler getHandler() {
        // Synchronized, so concurrent first calls start only one thread.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TracebackStorage");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    /** Forgets the counted entries, after a write. */
    public static void resetCounters() {
        synchronized (counts) {
            counts.clear();
        }
    }

    public final String getString(String key) {
        return prefs.getString(prefix + key, null);
    }

    /** Writes now and waits for the file. */
    public final void save(String key, String value) {
        // commit blocks until the write is on disk, unlike the apply in put.
        prefs.edit().putString(prefix + key, value).commit();
        resetCounters();
    }

    public final void put(String key, String value) {
        prefs.edit().putString(prefix + key, value).apply();
        resetCounters();
    }

    public final void putString(String key, String value) {
        put(key, value);
    }

    /** Writes the value and the time it was written, for {@link #requestValue}. */
    public final void putWithTimestamp(String key, String value) {
        // For key "a", the time is stored under the prefix followed by "a#written".
        prefs.edit().putString(prefix + key, value).putLong(prefix + key + WRITTEN, System.currentTimeMillis()).apply();
        resetCounters();
    }

    public final void putAsyncString(String key, String value) {
        getHandler().post(new StoragePutTask(this, key, value));
    }

    public final void remove(String key) {
        // The timestamp is removed with the value, so requestValue then reports the key as
        // missing.
        prefs.edit().remove(prefix + key).remove(prefix + key + WRITTEN).apply();
        resetCounters();
    }

    /** How many entries have keys that start with the given one. */
    public final int countFor(String keyPrefix) {
        // The prefs hash code keeps the counts of different files apart; writes made outside this
        // class do not clear the cache, so a count can go stale.
        String countKey = prefs.hashCode() + prefix + keyPrefix;
        synchronized (counts) {
            Integer count = counts.get(countKey);
            if (count == null) {
                count = getMap(keyPrefix).size();
                counts.put(countKey, count);
            }
            return count;
        }
    }

    /** At most limit of the entries whose keys start with the given one. */
    public final Map<String, String> loadEntries(String keyPrefix, int limit) {
        // Entries come in HashMap order, so which ones are kept when more than limit exist is not
        // fixed; a limit of 0 gives an empty map.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : getMap(keyPrefix).entrySet()) {
            if (result.size() >= limit) {
                break;
            }
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /** The entries whose keys start with the given one, keyed without the storage's prefix. */
    public final HashMap<String, String> getMap(String keyPrefix) {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only String values match, which leaves out the Long timestamps written by
            // putWithTimestamp.
            if (entry.getKey().startsWith(prefix + keyPrefix) && entry.getValue() instanceof String) {
                // Only the storage prefix is cut; the key prefix stays in the returned key.
                result.put(entry.getKey().substring(prefix.length()), (String) entry.getValue());
            }
        }
        return result;
    }

    public final void getMapAsync(String keyPrefix, MapCallback callback) {
        getHandler().post(new MapLoaderTask(this, keyPrefix, callback));
    }

    public final void getStringAsync(String key, StringCallback callback) {
        getHandler().post(new LookupTask(this, key, callback));
    }

    /** Answers whether the value is missing or was written more than ttl milliseconds ago. */
    public final void requestValue(String key, int ttl, BoolCallback callback) {
        // Runs synchronously on the caller's thread. With ttl 60000 and a value written 90 seconds
        // ago, 90000 > 60000 gives true; a value stored with put has no timestamp, reads -1 and
        // also gives true.
        long written = prefs.getLong(prefix + key + WRITTEN, -1L);
        callback.onResult(written < 0 || getString(key) == null || System.currentTimeMillis() - written > ttl);
    }

    private static final String WRITTEN = "#written";
}
