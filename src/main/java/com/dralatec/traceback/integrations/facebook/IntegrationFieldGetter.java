/*
 * Supplies the reflective field list that NativeAdIntegration's searches walk, by asking that
 * integration's agent for the fields of the given object.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class IntegrationFieldGetter implements FieldGetter {

    private NativeAdIntegration owner;
    IntegrationFieldGetter(NativeAdIntegration owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(Object object) {
        return owner.getAgent().getFields(object, true);
    }
}
