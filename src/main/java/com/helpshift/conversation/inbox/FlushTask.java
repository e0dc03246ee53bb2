/*
 * Calls the session's flush; run is synchronized on this task instance only.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;

class FlushTask extends DomainTask {

    final ConversationSession session;

    FlushTask(ConversationSession session) {
        this.session = session;
    }

    @Override
    public synchronized void run() {
        session.flush();
    }
}
