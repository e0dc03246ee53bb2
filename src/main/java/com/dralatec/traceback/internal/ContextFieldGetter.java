/*
 * Returns the fields FieldFinder.getAllFields collects for the object's runtime class, called with
 * true and -1, after a call to the owner's getContext.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class ContextFieldGetter implements FieldGetter {
    private MetricaDeviceReporter owner;

    ContextFieldGetter(MetricaDeviceReporter owner) {
        this.owner = owner;
    }

    @Override
    public final Field[] get(Object object) {
        MetricaDeviceReporter.getContext(owner);
        // A null object throws NullPointerException at getClass.
        return FieldFinder.getAllFields(object.getClass(), true, -1);
    }
}
