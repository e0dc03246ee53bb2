/*
 * Turns a received string map into prefix-stripped keys and asks the parent's package helper to
 * load package names for them.
 */
package com.dralatec.traceback.internal;

import java.util.HashMap;
import java.util.List;

final class StoredMapCallback implements AsyncStorage.MapCallback {
    final TimedStore.ResultCallback request;
    final TimedStore parent;

    StoredMapCallback(TimedStore parent, TimedStore.ResultCallback request) {
        this.parent = parent;
        this.request = request;
    }

    @Override
    public final void onDataReceived(HashMap<String, String> results) {
        // Starts empty and is handed, with the raw results, to TimedEntryLoader.
        HashMap filtered = new HashMap<>();
        List keys = TimedStore.stripKeyPrefixes(results);
        TimedStore.getPackageHelper(this.parent).loadPackageNames(keys, new TimedEntryLoader(this, results, filtered));
    }
}
