package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainAction;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.BaseConversationPresenter;
import com.helpshift.conversation.controller.Conversation;

class ConversationRemovalTask extends DomainTask {

    final ConversationSession conversation;
    final DomainAction action;
    final Conversation rootConversation;
    final BaseConversationPresenter presenter;

    ConversationRemovalTask(ConversationSession conversation, DomainAction action,
                            Conversation rootConversation, BaseConversationPresenter presenter) {
        this.conversation = conversation;
        this.action = action;
        this.rootConversation = rootConversation;
        this.presenter = presenter;
    }

    /**
     * The action runs under the shared ConversationSession.LOCK. The finally block clears the
     * pending removal and refreshes the presenter even if the action throws.
     */
    @Override
    public void run() {
        try {
            synchronized (ConversationSession.LOCK) {
                action.execute();
            }
        } finally {
            conversation.removals.remove(rootConversation.localId);
            conversation.refresh(presenter);
        }
    }
}
