/*
 * A single-method callback, so a lambda can implement it.
 */
package com.dralatec.traceback.internal;

/**
 * Called when the network comes back.
 */
interface Trigger {

    void trigger();
}
