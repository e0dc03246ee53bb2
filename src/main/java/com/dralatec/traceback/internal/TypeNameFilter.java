package com.dralatec.traceback.internal;

import java.lang.reflect.Field;

/**
 * A match filter which checks whether a field's type name starts with the
 * specified string value (case-insensitive).
 */
final class TypeNameFilter extends FieldFinder.FieldFilter {
	private FieldFinder owner2;
	private String typeName;

	TypeNameFilter(FieldFinder finder, String typeName) {
		finder.super((byte) 0);
		this.owner2 = finder;
		this.typeName = typeName;
	}

	@Override
	public final boolean matchesField(Field field) {
		String fieldTypeName = field.getType().getName().toLowerCase();
		String prefix = this.typeName.toLowerCase();
		return fieldTypeName.startsWith(prefix);
	}
}
