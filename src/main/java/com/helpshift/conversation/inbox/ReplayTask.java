/*
 * Passes the conversation id, key, type and value held in ReplayArgs to the session's replay
 * method.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;

class ReplayTask extends DomainTask {

    final ConversationSession.ReplayArgs args;

    ReplayTask(ConversationSession.ReplayArgs args) {
        this.args = args;
    }

    @Override
    public void run() {
        args.session.replay(args.conversationId, args.key, args.type, args.value);
    }
}
