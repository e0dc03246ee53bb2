/*
 * When run, removes one entry from the message center's storage. The entry's key comes from
 * MessageCenter.taggedEntry for the held session event, and that key is worked out at run time
 * rather than at construction.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DispatchEventTask extends SafeRunnable {

    DispatchEventTask(MessageCenter dispatcher, SessionEvent session) {
        this.dispatcher = dispatcher;
        this.session = session;
    }

    @Override
    public final void safeRun() {
        MessageCenter.getStorage(this.dispatcher).remove(MessageCenter.taggedEntry(this.dispatcher, this.session));
    }

    /**
     * the owning message center
     */
    private MessageCenter dispatcher;

    /**
     * the event whose key is used
     */
    private SessionEvent session;

}
