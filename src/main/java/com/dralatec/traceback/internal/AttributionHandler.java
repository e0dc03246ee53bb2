package com.dralatec.traceback.internal;

import net.singular.sdk.AttributionDataHandler;

final class AttributionHandler implements AttributionDataHandler {
    private SingularAttributionFetcher emitter;
    private AdapterContext adapter;

    AttributionHandler(SingularAttributionFetcher emitter, AdapterContext adapter) {
        this.emitter = emitter;
        this.adapter = adapter;
    }
}
