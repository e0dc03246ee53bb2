/*
 * Stores a SingularAttributionFetcher and an AdapterContext, both passed to the constructor, as an
 * AttributionDataHandler for the Singular SDK.
 */
package com.dralatec.traceback.internal;

import net.singular.sdk.AttributionDataHandler;

final class AttributionHandler implements AttributionDataHandler {
    private SingularAttributionFetcher fetcher;
    private AdapterContext adapter;

    AttributionHandler(SingularAttributionFetcher fetcher, AdapterContext adapter) {
        this.fetcher = fetcher;
        this.adapter = adapter;
    }
}
