/*
 * Acts as a FieldGetter for reflective lookups by returning the fields that the owner's agent
 * reports for the object, with the flag set to true.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AdFieldGetter implements FieldGetter {
	private InterstitialAdIntegration owner;

	AdFieldGetter(InterstitialAdIntegration owner) {
		this.owner = owner;
	}

	@Override
	public Field[] get(Object object) {
		return this.owner.getAgent().getFields(object, true);
	}
}
