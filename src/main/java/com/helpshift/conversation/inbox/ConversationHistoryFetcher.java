/*
 * Fetches one page of conversation history for a single account from the server. Each call builds
 * a new request chain: a GET to the history path wrapped in VersionedNetwork, RetryNetwork,
 * ErrorHandlingNetwork and AuthNetwork, in that order. It sends the account's request parameters
 * plus a cursor, then hands the response body to the platform's response parser. The platform,
 * domain and account are fixed at construction and shared by every call.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.GetNetwork;
import com.helpshift.common.domain.network.Network;
import com.helpshift.common.domain.network.RequestParams;
import com.helpshift.common.domain.network.RetryNetwork;
import com.helpshift.common.domain.network.VersionedNetwork;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.platform.network.Response;
import com.helpshift.conversation.dto.HistoryResponse;

import java.util.HashMap;

/**
 * This class contains the behaviour to fetch conversations from the server.
 */
public class ConversationHistoryFetcher {
    private Platform platform;
    private Domain domain;
    private Account account;

    public ConversationHistoryFetcher(Platform platform, Domain domain, Account account) {
        this.platform = platform;
        this.domain = domain;
        this.account = account;
    }

    /**
     * GetNetwork is the innermost layer and AuthNetwork the outermost. Each wrapper receives the
     * previous one, so moving a line changes which layer wraps which.
     */
    private Network buildHistoryRequest() {
        GetNetwork request = new GetNetwork("/conversations/history/", domain, platform);
        VersionedNetwork versionRequest = new VersionedNetwork(request);
        RetryNetwork retryRequest = new RetryNetwork(versionRequest);
        ErrorHandlingNetwork safeRequest = new ErrorHandlingNetwork(retryRequest, platform);
        return new AuthNetwork(safeRequest);
    }

    private RequestData buildCursorRequest(String cursor) {
        HashMap<String, String> params = RequestParams.forAccount(account);
        // The cursor is added to the account parameters as given. A null cursor is still stored
        // under the key, since HashMap accepts null values.
        params.put("cursor", cursor);
        return new RequestData(params);
    }

    /**
     * Fetches the conversation history from the server for the given cursor.
     */
    public HistoryResponse fetchHistory(String cursor) throws RootAPIException {
        // A fresh chain is built for every fetch, so no request state carries over between calls.
        // Failures from makeRequest propagate to the caller, which is ConversationSyncer in this
        // document.
        Network network = buildHistoryRequest();
        Response response = network.makeRequest(buildCursorRequest(cursor));
        return platform.getResponseParser().parseHistoryResponse(response.body);
    }
}
