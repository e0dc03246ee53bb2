/*
 * Supplies an object's fields by delegating to the tracker's agent, passing true to its getFields
 * method.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class TrackedFieldGetter implements FieldGetter
{
    private NativeAdListenerIntegration tracker;

    TrackedFieldGetter(NativeAdListenerIntegration tracker) {
        this.tracker = tracker;
    }

    @Override
    public final Field[] get(Object object)
    {
        return tracker.getAgent().getFields(object, true);
    }
}
