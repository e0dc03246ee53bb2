package com.dralatec.traceback;

/**
 * A {@link SafeRunnable} that a connector hands back to be run on its thread or the main thread.
 */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
