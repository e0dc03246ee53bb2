/*
 * Keeps user properties and uploads those not already in flight. addProperties copies the map and
 * queues a UserPropertiesTask on the shared executor. sync takes the unsynced keys, marks them as
 * syncing, and PUTs their values to /properties/ as one JSON object. The outcome listeners then
 * call onPropertiesSynced or onPropertiesSyncFailed. Marking keys before sending keeps them out of
 * getUnsyncedKeys until the outcome is handled.
 */
package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's properties: stored while the stored ones stay within 100 KB, then sent to the
 * backend; those it took are removed, the others stay stored for the next sync.
 */
public class DataManager implements SyncController.Syncable {
    static final String DATA_TYPE = "data_type_user";

    private final KeyValueStorage storage = new KeyValueStorage();
    final SyncController syncController;
    private final CoreContext context;

    DataManager(CoreContext context) {
        this.context = context;
        this.syncController = context.syncController;
        syncController.register(DATA_TYPE, this);
    }

    public KeyValueStorage getStorage() {
        return storage;
    }

    /**
     * Adds the properties (all or none) unless the stored ones would then take over 100 KB.
     */
    public void addProperties(Map<String, ?> properties) {
        // The map is copied so that later changes by the caller do not affect what gets stored;
        // the work runs later, on the executor thread.
        context.executor.submit(new UserPropertiesTask(this, new HashMap<>(properties), this));
    }

    /**
     * The bytes of the properties' names and values (UTF-8).
     */
    Integer getPropertiesSize(Map<?, ?> properties) {
        int size = 0;
        for (Map.Entry<?, ?> property : properties.entrySet()) {
            // Key and value are joined as strings, so a null becomes the text "null". For example,
            // {"age": 30} counts the bytes of "age30", which is 5.
            size += (property.getKey() + "" + property.getValue()).getBytes(Charset.forName("UTF-8")).length;
        }
        return size;
    }

    Integer getStoredPropertiesSize() {
        // getAll returns a copy, so the sum is taken over a snapshot of the stored values.
        return getPropertiesSize(storage.getAll());
    }

    @Override
    public void sync() {
        ArrayList<String> keys = storage.getUnsyncedKeys();
        // No unsynced keys means no request at all.
        if (keys.isEmpty()) {
            return;
        }
        // getSyncingKeys returns a copy. The extended list is written back with setSyncingKeys,
        // and the same list object is later handed to the error listener.
        ArrayList<Object> syncing = storage.getSyncingKeys();
        syncing.addAll(keys);
        storage.setSyncingKeys(syncing);
        HashMap<String, Object> properties = new HashMap<>();
        for (String key : keys) {
            // Values are read now, at send time, so each key goes out with its current value.
            properties.put(key, storage.get(key));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("properties", new JSONObject(properties).toString());
        // On failure, PropertyRemovalErrorListener takes these keys back out of the syncing list,
        // so the next sync counts them as unsynced again.
        context.send("PUT", "/properties/", params, new PropertySyncSuccessListener(this, this, keys),
                new PropertyRemovalErrorListener(this, syncing, keys, this));
    }

    /**
     * The storage that is updated belongs to target; sync passes this manager as both owner and
     * target. Each sent key loses both its value and its syncing mark.
     */
    void onPropertiesSynced(DataManager target, ArrayList<?> keys, boolean fullSync) {
        ArrayList<Object> syncing = target.storage.getSyncingKeys();
        for (Object key : keys) {
            target.storage.removeKey((String) key);
            syncing.remove(key);
        }
        target.storage.setSyncingKeys(syncing);
        target.syncController.onDataSynced(DATA_TYPE, fullSync);
    }

    /**
     * Storage is left as it is; before calling this, the error listener has already put the keys
     * back among the unsynced ones.
     */
    void onPropertiesSyncFailed(DataManager target, ArrayList<?> keys, NetworkError error) {
        target.syncController.onSyncFailed(DATA_TYPE, error);
    }
}
