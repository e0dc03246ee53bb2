package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

/**
 * Lists an object's fields by delegating to the tracker's agent, always passing true as the second
 * argument of getFields.
 */
final class ReflectiveFieldGetter implements FieldGetter {
    private AdEventTracker tracker;

    ReflectiveFieldGetter(AdEventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final Field[] get(Object o) {
        return tracker.getAgent().getFields(o, true);
    }
}
