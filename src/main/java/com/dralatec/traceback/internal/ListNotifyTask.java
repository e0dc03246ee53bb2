package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.List;

/**
 * Passes a list to the callback of an {@link AdEntryLoader}.
 */
final class ListNotifyTask extends SafeRunnable {
    private AdEntryLoader owner;
    private List items;

    ListNotifyTask(AdEntryLoader loader, List items) {
        owner = loader;
        this.items = items;
    }

    @Override
    public final void safeRun() {
        owner.callback.onList(items);
    }
}
