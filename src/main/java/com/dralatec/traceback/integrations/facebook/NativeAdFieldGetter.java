/*
 * Lists an object's fields for NativeAdListenerIntegration's reflective searches, by delegating to
 * the owning integration's agent with the boolean argument set to true.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class NativeAdFieldGetter implements FieldGetter {
    
    private NativeAdListenerIntegration owner;

    NativeAdFieldGetter(NativeAdListenerIntegration owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(Object object) {
        return owner.getAgent().getFields(object, true);
    }
}
