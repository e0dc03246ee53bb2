/*
 * Pairs a reflected field with the object that holds it, so the value can be read and written
 * without passing that object again.
 */
package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * A field found by reflection, bound to the object that holds it.
 */
public interface ObjectField<T> {

    Field getField();

    T getValue();

    void setValue(T value);
}
