/*
 * After a failure, schedules a sync on the main thread after a fixed delay. A concurrent set of
 * the types already waiting lets only one retry per type be pending at a time.
 */
package com.helpshift.common;

import android.os.Handler;
import android.os.Looper;

import com.helpshift.common.domain.Domain;
import com.helpshift.util.Logger;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Retries what failed for a reason that may pass: some time after the failure, the domain's sync
 * manager syncs again (which sends what is still unsent). One retry at a time for each type.
 */
public class AutoRetryFailedEventDM {
    public enum EventType {
        CONVERSATION
    }

    /**
     * Five seconds between the failure and the sync.
     */
    static final long RETRY_DELAY_MS = 5000;

    private final Domain domain;
    /**
     * Posted to the main looper, so the retry's sync starts on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<EventType> scheduled = Collections.newSetFromMap(new ConcurrentHashMap<EventType, Boolean>());

    public AutoRetryFailedEventDM(Domain domain) {
        this.domain = domain;
    }

    public void scheduleRetry(EventType type, int serverStatusCode) {
        // add is false when a retry of this type is already waiting. Example: three failures
        // within five seconds cause one sync.
        if (scheduled.add(type)) {
            // The status code is only logged; it does not change the delay or whether a retry
            // happens.
            Logger.debug("Helpshift_AutoRetry", "Retrying " + type + " (status " + serverStatusCode + ") in " + RETRY_DELAY_MS + " ms");
            handler.postDelayed(new Retry(type), RETRY_DELAY_MS);
        }
    }

    class Retry implements Runnable {
        final EventType type;

        Retry(EventType type) {
            this.type = type;
        }

        @Override
        public void run() {
            // Cleared before syncing, so a failure during this sync can schedule the next retry.
            scheduled.remove(type);
            domain.getSyncManager().sync();
        }
    }
}
