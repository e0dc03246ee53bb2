/*
 * Reads one string from AsyncStorage on the thread running this task, then hands the result to the
 * callback by posting a StringTask to the main thread.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class LookupTask extends SafeRunnable {
    private AsyncStorage owner;
    private String name;
    /**
     * Package-visible so that StringTask can reach it when delivering the result.
     */
    final AsyncStorage.StringCallback listener;

    LookupTask(AsyncStorage owner, String name, AsyncStorage.StringCallback listener) {
        this.owner = owner;
        this.name = name;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        String string = this.owner.getString(this.name);
        BackgroundExecutor.runOnMainThread(new StringTask(this, string));
    }
}
