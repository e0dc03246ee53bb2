package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class ReflectiveFieldGetter implements FieldGetter {
    private AdEventTracker connector;

    ReflectiveFieldGetter(AdEventTracker connector) {
        this.connector = connector;
    }

    @Override
    public final Field[] get(Object o) {
        return connector.getAgent().getFields(o, true);
    }
}
