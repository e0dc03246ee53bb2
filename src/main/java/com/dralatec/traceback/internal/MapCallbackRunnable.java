/*
 * Carries a MapLoaderTask and a map; when SafeRunnable runs it, the map is handed to the task's
 * callback through onDataReceived. Both fields must be set, since safeRun reads task.callback
 * without checking for null.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

final class MapCallbackRunnable extends SafeRunnable {
    private MapLoaderTask task;
    private HashMap data;

    MapCallbackRunnable(MapLoaderTask mapLoaderTask, HashMap map) {
        this.task = mapLoaderTask;
        this.data = map;
    }

    @Override // com.dralatec.traceback.SafeRunnable
    public final void safeRun() {
        this.task.callback.onDataReceived(this.data);
    }
}
