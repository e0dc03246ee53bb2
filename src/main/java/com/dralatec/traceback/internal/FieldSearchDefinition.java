/*
 * Holds the criteria for a reflective field search: the type to find, whether it must match
 * exactly, how many matches to skip, required and excluded modifier bits, superclass search with a
 * level limit, and types to ignore. The Builder mutates one definition instance and build returns
 * that same instance, so builder calls made after build still change the definition already handed
 * out. reset2 sets the defaults shared by the constructor, configure and Builder.reset.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A field definition for instructing the finder on what type of field should
 * be searched for and returned.
 */
public final class FieldSearchDefinition implements FieldDefinition {
	private Class typeToFind;
	private int skipFields;
	private boolean exactType;
	private int modifiersToInclude;
	private int modifiersToExclude;
	private boolean searchSuperclass;
	private int superLevelLimit;
	/**
	 * Never replaced, only cleared, so getTypesToIgnore hands out the live list.
	 */
	private List<Class> typesToIgnore = new ArrayList<>();

	public FieldSearchDefinition() {
		this.reset2();
	}

	@Override
	public final int getModifiersToExclude() {
		return this.modifiersToExclude;
	}

	@Override
	public final int getModifiersToInclude() {
		return this.modifiersToInclude;
	}

	@Override
	public final int getSkipFields() {
		return this.skipFields;
	}

	@Override
	public final int getSuperLevelLimit() {
		return this.superLevelLimit;
	}

	@Override
	public final Class getTypeToFind() {
		return this.typeToFind;
	}

	@Override
	public final List<Class> getTypesToIgnore() {
		return this.typesToIgnore;
	}

	@Override
	public final boolean shouldSearchForExactType() {
		return this.exactType;
	}

	@Override
	public final boolean shouldSearchInSuperclass() {
		return this.searchSuperclass;
	}

	public final void configure(Class typeToFind, int skipFields, boolean exactType, int modifiersToInclude,
			int modifiersToExclude, boolean searchSuperclass, int superLevelLimit) {
		// Resets first, so configure also empties the ignore list, which it cannot set itself.
		this.reset2();
		this.typeToFind = typeToFind;
		this.skipFields = skipFields;
		this.exactType = exactType;
		this.modifiersToInclude = modifiersToInclude;
		this.modifiersToExclude = modifiersToExclude;
		this.searchSuperclass = searchSuperclass;
		this.superLevelLimit = superLevelLimit;
	}
	
	/**
	 * The matching builder for the object.
	 *
	 */
	public static final class Builder implements FieldDefinitionBuilder {
		private FieldSearchDefinition definition;
		public Builder() {
			this.definition = new FieldSearchDefinition();
		}
		
		@Override
		public final FieldDefinitionBuilder addModifiersToExclude(int modifiers) {
			FieldSearchDefinition target = this.definition;
			// Bits accumulate with OR; adding Modifier.PUBLIC (1) then Modifier.STATIC (8) gives
			// 9, and nothing removes bits except reset.
			target.modifiersToExclude |= modifiers;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder addModifiersToInclude(int modifiers) {
			FieldSearchDefinition target = this.definition;
			target.modifiersToInclude |= modifiers;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder addTypeToIgnore(Class type) {
			this.definition.typesToIgnore.add(type);
			return this;
		}

		@Override
		public final FieldDefinition build() {
			// No copy is made, so the builder and the result share state.
			return this.definition;
		}

		@Override
		public final FieldDefinitionBuilder reset() {
			this.definition.reset2();
			return this;
		}

		@Override
		public final FieldDefinitionBuilder searchForExactType(boolean exact) {
			this.definition.exactType = exact;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder searchInSuperclass(boolean search) {
			this.definition.searchSuperclass = search;
			// The one-argument form sets the limit to -1, unlike reset2's 0; the two-argument form
			// sets it explicitly.
			this.definition.superLevelLimit = -1;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder searchInSuperclass(boolean search,
				int levelLimit) {
			this.definition.searchSuperclass = search;
			this.definition.superLevelLimit = levelLimit;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder setTypeToFind(Class type) {
			this.definition.typeToFind = type;
			return this;
		}

		@Override
		public final FieldDefinitionBuilder skipFields(int count) {
			this.definition.skipFields = count;
			return this;
		}

	}

	final void reset2() {
		this.typeToFind = null;
		this.skipFields = 0;
		// Exact type matching is the default, unlike the other flags, which start off.
		this.exactType = true;
		this.modifiersToInclude = 0;
		this.modifiersToExclude = 0;
		this.searchSuperclass = false;
		this.superLevelLimit = 0;
		this.typesToIgnore.clear();
	}
}
