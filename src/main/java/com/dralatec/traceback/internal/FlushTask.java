/*
 * Marks the store active, then notifies each ready listener once and discards it, then notifies
 * every pending listener without removing it.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.Iterator;

final class FlushTask extends SafeRunnable {
    private SettingsStore queue;

    FlushTask(SettingsStore queue) {
        this.queue = queue;
    }

    @Override
    public final void safeRun() {
        // The flag is set before any callback runs, so listeners already see the store as active.
        this.queue.setActive(true);
        Iterator iterator = SettingsStore.getReadyListeners(this.queue).iterator();
        while (iterator.hasNext()) {
            ResultListener callback = (ResultListener) iterator.next();
            callback.onResult(this.queue);
        }
        // Ready listeners are one-shot and are cleared here, while pending ones remain registered.
        SettingsStore.getReadyListeners(this.queue).clear();
        iterator = SettingsStore.getPendingListeners(this.queue).iterator();
        while (iterator.hasNext()) {
            ResultListener callback = (ResultListener) iterator.next();
            callback.onResult(this.queue);
        }
    }
}
