/*
 * Removes the entry stored under the given key from an AsyncStorage, then resets AsyncStorage's
 * static counters, when this SafeRunnable's safeRun executes.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DeferredRunnable extends SafeRunnable {

  DeferredRunnable(AsyncStorage storage, String key) {
    handler = storage;
    tag = key;
    callback = null;
  }

  @Override
  public final void safeRun() {
    handler.remove(tag);
    AsyncStorage.resetCounters();
  }

  private AsyncStorage handler;
  private AsyncStorage.VoidCallback callback;
  private String tag;
}
