/*
 * Maps each data type to the Syncable registered for it and runs that Syncable's sync on the
 * shared executor when data is added. Outcomes come back through onDataSynced and onSyncFailed,
 * which only log. Managers register in their constructors, so a type is registered before any
 * onDataAdded call can name it.
 */
package com.helpshift.sync;

import com.helpshift.network.errors.NetworkError;
import com.helpshift.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Sends each kind of data to the backend as soon as some is stored: its sync is queued on the
 * sync side's thread. What fails to sync stays stored and goes with the next sync.
 */
public class SyncController {
    private static final String TAG = "Helpshift_Sync";

    public interface Syncable {
        void sync();
    }

    /**
     * A plain HashMap; every registration happens in CoreContext's constructor, before a SyncTask
     * can run.
     */
    private final Map<String, Syncable> syncables = new HashMap<>();
    private final ExecutorService executor;

    SyncController(ExecutorService executor) {
        this.executor = executor;
    }

    void register(String dataType, Syncable syncable) {
        syncables.put(dataType, syncable);
    }

    public void onDataAdded(String dataType, int count) {
        // A count of zero or less queues nothing.
        if (count > 0) {
            // Each call queues its own SyncTask, so three adds queue three syncs. An unregistered
            // type gives a null Syncable, and the task then throws NullPointerException on the
            // executor thread.
            executor.execute(new SyncTask(syncables.get(dataType)));
        }
    }

    public void onDataSynced(String dataType, boolean fullSync) {
        Logger.debug(TAG, "Synced " + dataType + (fullSync ? " (full sync)" : ""));
    }

    public void onSyncFailed(String dataType, NetworkError error) {
        Logger.log(TAG, "Sync of " + dataType + " failed; the data is kept for the next sync", error);
    }

    static class SyncTask implements Runnable {
        final Syncable syncable;

        SyncTask(Syncable syncable) {
            this.syncable = syncable;
        }

        @Override
        public void run() {
            syncable.sync();
        }
    }
}
