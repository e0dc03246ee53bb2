/*
 * Delivers the session's fetched conversations to the callback, reading them when the task runs
 * rather than when it is created.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.common.domain.DomainTask;
import com.helpshift.conversation.controller.DataFetchCallback;

class DataFetchedTask extends DomainTask {

    final ConversationSession session;
    final DataFetchCallback dataFetchCallback;

    DataFetchedTask(ConversationSession session, DataFetchCallback dataFetchCallback) {
        this.session = session;
        this.dataFetchCallback = dataFetchCallback;
    }

    @Override
    public void run() {
        dataFetchCallback.onDataFetched(session.getFetchedConversations());
    }
}
