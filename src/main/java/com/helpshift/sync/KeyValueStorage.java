/*
 * Holds values by key and a list of keys marked as syncing, all in memory and guarded by the
 * instance lock. Managers move keys between unsynced and syncing by reading a copy with
 * getSyncingKeys, changing it, and writing it back with setSyncingKeys. Those are separate lock
 * holds. KeyedItemManager wraps such a sequence in synchronized(storage), which takes the same
 * lock these methods use.
 */
package com.helpshift.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The sync side's storage, kept for the process: values by key, and the keys whose values are
 * being synced.
 */
public class KeyValueStorage {
    private final HashMap<String, Object> values = new HashMap<>();
    /**
     * Typed Object so that lists typed ArrayList<?> can be written back; getUnsyncedKeys matches
     * entries by equals.
     */
    private final ArrayList<Object> syncingKeys = new ArrayList<>();

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void set(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void removeKey(String key) {
        values.remove(key);
    }

    public synchronized HashMap<String, Object> getAll() {
        // Returns a copy, so the caller can iterate over it while other threads change the stored
        // values.
        return new HashMap<>(values);
    }

    /**
     * The stored keys that are not being synced.
     */
    public synchronized ArrayList<String> getUnsyncedKeys() {
        ArrayList<String> keys = new ArrayList<>(values.keySet());
        // For example, keys {a, b, c} with syncing [b] gives [a, c], in HashMap order.
        keys.removeAll(syncingKeys);
        return keys;
    }

    public synchronized ArrayList<Object> getSyncingKeys() {
        // A copy: editing it changes nothing until it is passed to setSyncingKeys.
        return new ArrayList<>(syncingKeys);
    }

    /**
     * Replaces the whole list, so any entry not in keys loses its syncing mark.
     */
    public synchronized void setSyncingKeys(ArrayList<?> keys) {
        syncingKeys.clear();
        syncingKeys.addAll(keys);
    }

    /**
     * Stores the properties whose value is new or changed, and returns their keys.
     */
    public synchronized ArrayList<String> addProperties(Map<?, ?> properties) {
        ArrayList<String> added = new ArrayList<>();
        for (Map.Entry<?, ?> property : properties.entrySet()) {
            String key = String.valueOf(property.getKey());
            // put returns the old value, so one call both stores and compares. A key with an
            // unchanged value is stored again but not returned. For example, with {x: 1} stored,
            // adding {x: 1, y: 2} returns [y]. String.valueOf turns a null key into "null".
            if (!Objects.equals(property.getValue(), values.put(key, property.getValue()))) {
                added.add(key);
            }
        }
        return added;
    }
}
