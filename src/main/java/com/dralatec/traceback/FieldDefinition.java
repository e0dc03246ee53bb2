/*
 * Read-only description of a reflective field search, produced by FieldDefinitionBuilder and
 * passed to the getObject methods.
 */
package com.dralatec.traceback;

import java.util.List;

/**
 * What a field search looks for: the type, how many matches to skip, the modifiers and how far up
 * the class hierarchy to look.
 */
public interface FieldDefinition {

    int getModifiersToExclude();

    int getModifiersToInclude();

    int getSkipFields();

    int getSuperLevelLimit();

    Class getTypeToFind();

    List<Class> getTypesToIgnore();

    boolean shouldSearchForExactType();

    boolean shouldSearchInSuperclass();
}
