/*
 * Stores string items in lists by key and uploads each key's list. addItem appends under the
 * storage lock and tells the SyncController, which queues sync on the executor. sync marks all
 * unsynced keys as syncing and sends one PUT to /items/ per key, with the key and its items as a
 * JSON array. On success, onItemsSynced trims the sent items off the front of the stored list. On
 * failure, the error listener unmarks that key so its items go out with the next sync.
 */
package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Keyed items: items added under a key are stored, then each key's items go to the backend in a
 * request of their own. The items it took are removed; a key whose request failed keeps its items
 * for the next sync.
 */
public class KeyedItemManager implements SyncController.Syncable {
    static final String DATA_TYPE = "data_type_keyed_items";

    final KeyValueStorage storage = new KeyValueStorage();
    private final SyncController syncController;
    private final CoreContext context;

    KeyedItemManager(CoreContext context) {
        this.context = context;
        this.syncController = context.syncController;
        syncController.register(DATA_TYPE, this);
    }

    public void addItem(String key, String item) {
        // Holding the storage lock makes the read, the append and the write one step, so two
        // concurrent addItem calls cannot lose an item.
        synchronized (storage) {
            // A new list is built and stored each time, so a list that sync has already copied is
            // not changed by later appends.
            ArrayList<Object> items = new ArrayList<>();
            if (storage.get(key) != null) {
                items.addAll((ArrayList<?>) storage.get(key));
            }
            items.add(item);
            storage.set(key, items);
        }
        // Called outside the lock; a count of 1 always queues a sync.
        syncController.onDataAdded(DATA_TYPE, 1);
    }

    @Override
    public void sync() {
        // With no unsynced keys the loop is skipped and nothing is sent, but the syncing list is
        // still written back unchanged.
        ArrayList<String> keys = storage.getUnsyncedKeys();
        ArrayList<Object> syncing = storage.getSyncingKeys();
        syncing.addAll(keys);
        storage.setSyncingKeys(syncing);
        for (String key : keys) {
            // The items are copied, so items.size() later tells how many of the stored entries
            // went out.
            ArrayList<?> items = new ArrayList<>((ArrayList<?>) storage.get(key));
            HashMap<String, String> params = new HashMap<>();
            params.put("key", key);
            params.put("items", new JSONArray(items).toString());
            // The error listener gets the syncing list as it is at this point and a one-key list,
            // so a failure unmarks only this key.
            context.send("PUT", "/items/", params, new KeyedItemSyncSuccessListener(this, this, items, key),
                    new KeyedItemPushErrorListener(this, storage.getSyncingKeys(),
                            new ArrayList<>(Collections.singletonList(key)), this));
        }
    }

    /**
     * Relies on the sent items still being the first ones stored under the key; while a key is
     * marked syncing, addItem only appends at the end.
     */
    void onItemsSynced(KeyedItemManager target, ArrayList<?> items, String key, boolean fullSync) {
        synchronized (target.storage) {
            ArrayList<?> stored = (ArrayList<?>) target.storage.get(key);
            // items added while the request ran come after those it sent
            ArrayList<Object> left = new ArrayList<Object>(stored.subList(items.size(), stored.size()));
            // For example, with 3 items sent and 5 stored now, the last 2 stay under the key; with
            // 3 sent and 3 stored, the key is removed.
            if (left.isEmpty()) {
                target.storage.removeKey(key);
            } else {
                target.storage.set(key, left);
            }
            ArrayList<Object> syncing = target.storage.getSyncingKeys();
            // Unmarking inside the same lock as the trim lets items added meanwhile go out with
            // the next sync.
            syncing.remove(key);
            target.storage.setSyncingKeys(syncing);
        }
        target.syncController.onDataSynced(DATA_TYPE, fullSync);
    }

    /**
     * Only reports the failure; the error listener has already unmarked the key, and its items
     * stay stored.
     */
    void onItemsSyncFailed(KeyedItemManager target, ArrayList<?> keys, NetworkError error) {
        target.syncController.onSyncFailed(DATA_TYPE, error);
    }
}
