/*
 * Wraps another Network and calls it again at once, with the same RequestData, when it answers
 * with status 500 or above or throws a NO_CONNECTION RootAPIException. Any other exception type is
 * rethrown on the first try.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.platform.network.Response;

/**
 * Sends the request again, up to three tries in all, while the backend can't be reached or fails
 * (5xx). The last try's answer or failure stands.
 */
public class RetryNetwork implements Network {
    private static final int TRIES = 3;

    private final Network network;

    public RetryNetwork(Network network) {
        this.network = network;
    }

    @Override
    public Response makeRequest(RequestData data) {
        // The loop has no exit test and ends by return or throw, at the latest on try 3. Example:
        // 503, then NO_CONNECTION, then 503 again returns that last 503 response.
        for (int tryCount = 1; ; tryCount++) {
            try {
                Response response = network.makeRequest(data);
                if (response.status < 500 || tryCount == TRIES) {
                    return response;
                }
            } catch (RootAPIException e) {
                if (e.exceptionType != NetworkException.NO_CONNECTION || tryCount == TRIES) {
                    throw e;
                }
            }
        }
    }
}
