/*
 * Single callback that receives the device identifier once it is available.
 */
package com.dralatec.traceback;

/**
 * Called on the main thread once the device identifier is known.
 */
public interface UidReadyCallback {

    void onUidReady(String uid);
}
