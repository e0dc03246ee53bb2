/*
 * A queued task that, when run, asks the conversation UI binder to refresh its image attachment
 * button.
 */
package com.helpshift.conversation.messagelist;

import com.helpshift.common.domain.DomainTask;

class RefreshTask extends DomainTask {
    final ConversationUiBinder binder;

    RefreshTask(ConversationUiBinder binder) {
        this.binder = binder;
    }

    @Override
    public void execute() {
        binder.updateImageAttachmentButton();
    }
}
