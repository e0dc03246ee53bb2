/*
 * Single-method callback that receives a SettingsStore as its result.
 */
package com.dralatec.traceback.internal;

public interface ResultListener {
    void onResult(SettingsStore settingsStore);
}
