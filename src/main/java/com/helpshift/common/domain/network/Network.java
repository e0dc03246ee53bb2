/*
 * Declares the contract shared by every request layer, so layers can be stacked in any order
 * around an HttpNetwork.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.platform.network.RequestData;
import com.helpshift.common.platform.network.Response;

/**
 * One layer of a request to the support backend. Wrappers add to the request on the way in and
 * act on the answer on the way out. Failures are RootAPIExceptions.
 */
public interface Network {
    /**
     * Returns the answer of the innermost layer, possibly after wrappers have acted on it.
     */
    Response makeRequest(RequestData data);
}
