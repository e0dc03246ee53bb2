package com.dralatec.traceback.internal;

/**
 * Holds the remote settings that {@link DeferredFlush} builds from when it runs.
 */
final class DelayedCheckRunnable {
    RemoteSettings listener;
}
