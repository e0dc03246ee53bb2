/*
 * Keeps one process-wide session that is swapped under the class lock. Each instance fixes its
 * random id and start time when built, so begin always yields a fresh id and clock.
 */
package com.dralatec.traceback.internal;

import java.util.UUID;

/**
 * The app session: its name, id, start and how long it has run.
 */
final class StateSnapshot {

    /**
     * Starts with an empty name, so current never returns null, even before begin is called.
     */
    private static StateSnapshot current = new StateSnapshot("");

    /** The current app session. */
    static synchronized StateSnapshot current() {
        return current;
    }

    /** A new app session begins. */
    static synchronized void begin(String name) {
        // Replaces the whole object, so code holding the old instance keeps the old id and start
        // time.
        current = new StateSnapshot(name);
    }

    private final String name;
    private final String id = UUID.randomUUID().toString();
    private final long startTime = System.currentTimeMillis();

    StateSnapshot(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    String getId() {
        return id;
    }

    long getStartTime() {
        return startTime;
    }

    /**
     * Measured against the wall clock at each call, so it grows between reads. For example, a
     * start of 1000 read at 4500 gives 3500 ms.
     */
    long getDuration() {
        return System.currentTimeMillis() - startTime;
    }
}
