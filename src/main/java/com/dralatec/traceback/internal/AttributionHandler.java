package com.dralatec.traceback.internal;

import net.singular.sdk.AttributionDataHandler;

final class AttributionHandler implements AttributionDataHandler {
    private Scheduler emitter;
    private AdapterContext adapter;

    AttributionHandler(Scheduler emitter, AdapterContext adapter) {
        this.emitter = emitter;
        this.adapter = adapter;
    }
}
