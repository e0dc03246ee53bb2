/*
 * Field filter used during NativeAdIntegration's reflective object searches: it accepts a field
 * only when its declared type is exactly NativeAdListener, not a subtype or implementation of it.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAdListener;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class NativeAdListenerChecker implements ObjectFieldChecker {

    private NativeAdIntegration owner;
    NativeAdListenerChecker(NativeAdIntegration owner) {
        this.owner = owner;
    }

    @Override
    public final boolean check(ObjectField field) {
        return field.getField().getType().equals(NativeAdListener.class);
    }
}
