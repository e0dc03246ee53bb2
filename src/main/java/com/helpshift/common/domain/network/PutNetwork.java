/*
 * Fixes the HTTP method to PUT; the path, domain and platform go unchanged to HttpNetwork, which
 * does the rest.
 */
package com.helpshift.common.domain.network;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;

/**
 * A PUT to a path of the install domain.
 */
public class PutNetwork extends HttpNetwork {
    public PutNetwork(String path, Domain domain, Platform platform) {
        super("PUT", path, domain, platform);
    }
}
