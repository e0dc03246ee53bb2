/*
 * Rejects a conversation's preissue. It sends a PUT to that preissue's path with the account
 * parameters and the REJECTED state value, through ErrorHandlingNetwork and AuthNetwork only. On
 * success it sets the local issue state to REJECTED, saves the conversation, and starts a sync
 * through the domain's sync manager. A RootAPIException is logged with the preissue id and
 * rethrown.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.PutNetwork;
import com.helpshift.common.domain.network.RequestParams;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.util.Logger;

import java.util.Map;

class PreissueResetTask extends DomainTask {

    final ConversationSession session;
    final Account account;
    final Conversation conversation;

    PreissueResetTask(ConversationSession session, Account account, Conversation conversation) {
        this.session = session;
        this.account = account;
        this.conversation = conversation;
    }

    @Override
    public void run() {
        try {
            Map<String, String> metaData = RequestParams.forAccount(account);
            metaData.put("state", String.valueOf(IssueState.REJECTED.getValue()));
            // Unlike the history request, this chain has no RetryNetwork or VersionedNetwork
            // layer.
            PutNetwork network = new PutNetwork("/preissues/" + conversation.preissueId + "/", session.domain, session.platform);
            ErrorHandlingNetwork errorHandlingNetwork = new ErrorHandlingNetwork(network, session.platform);
            AuthNetwork networkAuth = new AuthNetwork(errorHandlingNetwork);
            // The local state changes only after makeRequest returns. If the request throws, the
            // conversation keeps its previous issue state and no sync is started.
            networkAuth.makeRequest(new RequestData(metaData));
            //update the status of the preissue to our local as well
            conversation.issueState = IssueState.REJECTED;
            session.store.updateConversation(conversation);
            session.domain.getSyncManager().sync();
        } catch (RootAPIException e) {
            Logger.log("Helpshift_ConvInboxDM", "Error resetting preissue : " + conversation.preissueId, e);
            throw e;
        }
    }
}
