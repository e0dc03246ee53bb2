/*
 * Wraps another network, checking connectivity before sending and mapping every status outside 200
 * to 299 to a NetworkException type. That type is thrown inside a RootAPIException together with
 * the status, so callers tell failures apart by kind rather than by code. Only a 403 body is read,
 * to tell the two auth-token cases from other refusals.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.platform.network.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends nothing while offline, and turns an answer other than 2xx into a RootAPIException of its
 * kind: a refused user auth token (403 with the backend's error code), an archived conversation
 * (410), a failed user precondition (412), other refusals (4xx) and server errors.
 */
public class ErrorHandlingNetwork implements Network {
    private final Network network;
    private final Platform platform;

    public ErrorHandlingNetwork(Network network, Platform platform) {
        this.network = network;
        this.platform = platform;
    }

    @Override
    public Response makeRequest(RequestData data) {
        if (!platform.isOnline()) {
            // Fails before any request is sent, carrying status 0 since no answer exists.
            throw new RootAPIException(null, NetworkException.NO_CONNECTION, 0);
        }
        Response response = network.makeRequest(data);
        // Any 2xx is returned unchanged, whatever its body.
        if (response.status >= 200 && response.status < 300) {
            return response;
        }
        throw new RootAPIException(null, typeOf(response), response.status);
    }

    private static NetworkException typeOf(Response response) {
        switch (response.status) {
            case 403:
                // The backend's error field decides the 403 case. A body that is not JSON gives
                // null, and an absent field gives an empty string; both fall through to
                // NON_RETRIABLE.
                String error = errorCode(response.body);
                if ("auth-token-not-provided".equals(error)) {
                    return NetworkException.AUTH_TOKEN_NOT_PROVIDED;
                }
                if ("invalid-auth-token".equals(error)) {
                    return NetworkException.INVALID_AUTH_TOKEN;
                }
                return NetworkException.NON_RETRIABLE;
            case 410:
                return NetworkException.CONVERSATION_ARCHIVED;
            case 412:
                return NetworkException.USER_PRE_CONDITION_FAILED;
            default:
                // Every other status below 500 counts as a refusal, including 1xx and 3xx.
                // Example: 404 gives NON_RETRIABLE and 503 gives SERVER_ERROR.
                return response.status < 500 ? NetworkException.NON_RETRIABLE : NetworkException.SERVER_ERROR;
        }
    }

    private static String errorCode(String body) {
        try {
            return new JSONObject(body).optString("error");
        } catch (JSONException e) {
            return null;
        }
    }
}
