/*
 * Marks each request as authenticated, then passes it to the wrapped network.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.platform.network.Response;

/**
 * Sends the request with the app's credentials (the API key of the install).
 */
public class AuthNetwork implements Network {
    private final Network network;

    public AuthNetwork(Network network) {
        this.network = network;
    }

    @Override
    public Response makeRequest(RequestData data) {
        // Sets the flag on the caller's own RequestData. An inner HttpNetwork then adds the
        // Authorization header.
        data.authenticated = true;
        return network.makeRequest(data);
    }
}
