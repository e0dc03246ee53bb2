package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DispatchEventTask extends SafeRunnable {

    DispatchEventTask(MessageCenter dispatcher, SessionEvent session) {
        this.dispatcher = dispatcher;
        this.session = session;
    }

    @Override
    public final void safeRun() {
        this.dispatcher.getDispatcher().remove(this.dispatcher.keyFor(this.session));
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
