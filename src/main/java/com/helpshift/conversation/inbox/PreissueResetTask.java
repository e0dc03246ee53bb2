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

/**
 * Marks a preissue REJECTED on the server, then in the local store, then triggers a sync.
 */
class PreissueResetTask extends DomainTask {

    final ConversationSession conversation;
    final Account account;
    final Conversation conv;

    PreissueResetTask(ConversationSession conversation, Account account, Conversation conv) {
        this.conversation = conversation;
        this.account = account;
        this.conv = conv;
    }

    @Override
    public void run() {
        // The local state changes only after the PUT returns. If the request throws, the error is
        // logged and rethrown, and the stored conversation keeps its old state.
        try {
            Map<String, String> metaData = RequestParams.forAccount(account);
            // The state is sent as the numeric value of REJECTED.
            metaData.put("state", String.valueOf(IssueState.REJECTED.getValue()));
            PutNetwork network = new PutNetwork("/preissues/" + conv.preissueId + "/", conversation.domain, conversation.platform);
            ErrorHandlingNetwork networkException = new ErrorHandlingNetwork(network, conversation.platform);
            AuthNetwork networkAuth = new AuthNetwork(networkException);
            networkAuth.makeRequest(new RequestData(metaData));
            //update the status of the preissue to our local as well
            conv.issueState = IssueState.REJECTED;
            conversation.store.updateConversation(conv);
            conversation.domain.getSyncManager().sync();
        } catch (RootAPIException rapie) {
            Logger.log("Helpshift_ConvInboxDM", "Error resetting preissue : " + conv.preissueId, rapie);
            throw rapie;
        }
    }
}
