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
        this.queue.setActive(true);
        Iterator iterator = SettingsStore.access$6200(this.queue).iterator();
        while (iterator.hasNext()) {
            ResultListener callback = (ResultListener) iterator.next();
            callback.onResult(this.queue);
        }
        SettingsStore.access$6200(this.queue).clear();
        iterator = SettingsStore.access$6000(this.queue).iterator();
        while (iterator.hasNext()) {
            ResultListener callback = (ResultListener) iterator.next();
            callback.onResult(this.queue);
        }
    }
}
