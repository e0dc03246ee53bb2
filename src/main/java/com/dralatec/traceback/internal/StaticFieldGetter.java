/*
 * Calls WebViewHelper.getSettings and ignores its result, then returns the fields getAllFields
 * collects for the object's runtime class.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class StaticFieldGetter implements FieldGetter {
    @Override
    public final Field[] get(Object object) {
        WebViewHelper.getSettings();
        return FieldFinder.getAllFields(object.getClass(), true, -1);
    }
}
