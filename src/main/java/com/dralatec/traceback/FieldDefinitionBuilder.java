/*
 * Fluent builder for a FieldDefinition whose setters each return the builder, so a whole search is
 * described as one chain ending in build.
 */
package com.dralatec.traceback;

/**
 * Builds a {@link FieldDefinition}.
 */
public interface FieldDefinitionBuilder {

    FieldDefinitionBuilder addModifiersToExclude(int modifiers);

    FieldDefinitionBuilder addModifiersToInclude(int modifiers);

    FieldDefinitionBuilder addTypeToIgnore(Class type);

    FieldDefinition build();

    FieldDefinitionBuilder reset();

    FieldDefinitionBuilder searchForExactType(boolean exact);

    FieldDefinitionBuilder searchInSuperclass(boolean search);

    /**
     * Same as the one-argument form, plus a cap on how many superclass levels the search may
     * climb; build exposes the cap as getSuperLevelLimit.
     */
    FieldDefinitionBuilder searchInSuperclass(boolean search, int levelLimit);

    FieldDefinitionBuilder setTypeToFind(Class type);

    FieldDefinitionBuilder skipFields(int count);
}
