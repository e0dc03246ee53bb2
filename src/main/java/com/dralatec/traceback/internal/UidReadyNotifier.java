package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Delivers the resolved UID to the callback on the main thread.
 */
final class UidReadyNotifier extends SafeRunnable {
    private UidFetchRunnable owner;
    private String uid;

    UidReadyNotifier(UidFetchRunnable owner, String uid) {
        this.owner = owner;
        this.uid = uid;
    }

    @Override
    public final void safeRun() {
        owner.callback.onUidReady(uid);
    }
}
