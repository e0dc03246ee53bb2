/*
 * Fixes the method to GET, so request parameters travel in the query string.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;

/**
 * A GET of a path of the install domain.
 */
public class GetNetwork extends HttpNetwork {
    public GetNetwork(String path, Domain domain, Platform platform) {
        super("GET", path, domain, platform);
    }
}
