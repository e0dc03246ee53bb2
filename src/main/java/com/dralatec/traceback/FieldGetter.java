/*
 * Strategy a reflective search calls to get the fields it examines on each object it visits.
 */
package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * Lists the fields of an object that a reflective search walks.
 */
public interface FieldGetter {

    Field[] get(Object object);
}
