/*
 * Returns the fields FieldFinder.getAllFields collects for an object's runtime class, passing true
 * and -1.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class FieldLister implements FieldGetter {
    private ReflectiveFieldFinder scanner;

    FieldLister(ReflectiveFieldFinder scanner) {
        this.scanner = scanner;
    }

    @Override
    public final Field[] get(Object object) {
        FieldFinder reflector = new FieldFinder();
        // Static call, so a null object throws NullPointerException at getClass.
        return FieldFinder.getAllFields(object.getClass(), true, -1);
    }
}
