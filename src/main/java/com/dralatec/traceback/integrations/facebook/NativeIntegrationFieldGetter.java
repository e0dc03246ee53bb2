/*
 * Gives NativeAdIntegration's reflective searches the fields of an object, fetched from the owning
 * integration's agent with the boolean argument set to true.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class NativeIntegrationFieldGetter implements FieldGetter {

    private NativeAdIntegration owner;
    NativeIntegrationFieldGetter(NativeAdIntegration owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(Object object) {
        return owner.getAgent().getFields(object, true);
    }
}
