/*
 * Runs a removal action while holding ConversationSession.LOCK. Afterwards it always drops the
 * conversation's local id from the session's pending removals and refreshes the presenter.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainAction;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.BaseConversationPresenter;
import com.helpshift.conversation.controller.Conversation;

class ConversationRemovalTask extends DomainTask {

    final ConversationSession session;
    final DomainAction action;
    final Conversation conversation;
    final BaseConversationPresenter presenter;

    ConversationRemovalTask(ConversationSession session, DomainAction action,
                            Conversation conversation, BaseConversationPresenter presenter) {
        this.session = session;
        this.action = action;
        this.conversation = conversation;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        try {
            synchronized (ConversationSession.LOCK) {
                action.execute();
            }
        } finally {
            // The finally block clears the pending removal and refreshes the presenter even when
            // the action throws. The exception still propagates after that.
            session.removals.remove(conversation.localId);
            session.refresh(presenter);
        }
    }
}
