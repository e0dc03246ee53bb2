/*
 * Posts one update to the platform, made of the conversation id, key, type and value captured at
 * construction. run uses the stored session only to reach its platform.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;

class UpdateTask extends DomainTask {

    final ConversationSession session;
    final Long conversationId;
    final String key;
    final int type;
    final String value;

    UpdateTask(ConversationSession session, Long conversationId, String key, int type, String value) {
        this.session = session;
        this.conversationId = conversationId;
        this.key = key;
        this.type = type;
        this.value = value;
    }

    @Override
    public void run() {
        session.platform.postUpdate(conversationId, key, type, value);
    }
}
