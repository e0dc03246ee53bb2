/*
 * Adds the X-API-Version header to each request and otherwise passes it unchanged to the wrapped
 * Network.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.platform.network.Response;

/**
 * Tells the backend which version of its API the request speaks.
 */
public class VersionedNetwork implements Network {
    static final String API_VERSION = "2";

    private final Network network;

    public VersionedNetwork(Network network) {
        this.network = network;
    }

    @Override
    public Response makeRequest(RequestData data) {
        // Writes into the caller's headers map, so the header stays on the RequestData afterwards
        // and replaces any X-API-Version already set.
        data.headers.put("X-API-Version", API_VERSION);
        return network.makeRequest(data);
    }
}
