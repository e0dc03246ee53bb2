/*
 * Fetches a socket url and a token for the active account from the backend and builds the
 * connection address from them. refreshToken must succeed before getUrl is called, because getUrl
 * only reads the stored pair.
 */
package com.helpshift.auth;

import com.helpshift.account.domainmodel.AccountManager;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.GetNetwork;
import com.helpshift.common.domain.network.RequestParams;
import com.helpshift.common.domain.network.RetryNetwork;
import com.helpshift.common.domain.network.VersionedNetwork;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The active user's pass to the live-update socket: the backend gives the socket's address and a
 * token for the user.
 */
public class WebSocketAuthenticator {
    private final Platform platform;
    private final Domain domain;
    private final AccountManager accountManager;
    /**
     * Written only by refreshToken; volatile, so getUrl on another thread sees what was written.
     */
    private volatile String url;
    private volatile String token;

    public WebSocketAuthenticator(Platform platform, Domain domain, AccountManager accountManager) {
        this.platform = platform;
        this.domain = domain;
        this.accountManager = accountManager;
    }

    /** Asks the backend for a new token. */
    public void refreshToken() {
        GetNetwork request = new GetNetwork("/live-update/token/", domain, platform);
        // Runs on the caller's thread and waits for the request chain to return; errors from the
        // chain are not caught here.
        String body = new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(new VersionedNetwork(request)), platform))
                .makeRequest(new RequestData(RequestParams.forAccount(accountManager.getActiveAccount()))).body;
        try {
            JSONObject answer = new JSONObject(body);
            url = answer.getString("url");
            token = answer.getString("token");
        } catch (JSONException e) {
            // A body that is not JSON, or that lacks either field, is rethrown as a non-retriable
            // RootAPIException.
            throw new RootAPIException(e, NetworkException.NON_RETRIABLE, 0);
        }
    }

    /**
     * The socket's address for the conversation with the server id; without one (a pre-issue), the
     * socket carries all the user's conversations.
     */
    public String getUrl(String serverId) {
        try {
            // Both values are form-encoded: token "a b" and server id 42 give url +
            // "?token=a+b&issue=42", and a null id gives an empty issue parameter.
            return url + "?token=" + URLEncoder.encode(token, "UTF-8")
                    + "&issue=" + URLEncoder.encode(serverId != null ? serverId : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this line is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
