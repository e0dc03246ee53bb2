/*
 * Fixes the HTTP method to POST; the path, domain and platform go unchanged to HttpNetwork, which
 * does the rest.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;

/**
 * A POST to a path of the install domain.
 */
public class PostNetwork extends HttpNetwork {
    public PostNetwork(String path, Domain domain, Platform platform) {
        super("POST", path, domain, platform);
    }
}
