/*
 * Accepts a reflected field only when its declared type is exactly InterstitialAd and it currently
 * holds a non-null value. A field declared with a subtype fails the equals test.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.InterstitialAd;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class InterstitialFieldChecker implements ObjectFieldChecker {
	@SuppressWarnings("UnusedDeclaration")
	private InterstitialAdIntegration owner;

	InterstitialFieldChecker(InterstitialAdIntegration owner) {
		this.owner = owner;
	}

	@Override
	public boolean check(ObjectField field) {
		return field.getField().getType().equals(InterstitialAd.class) &&
				field.getValue() != null;
	}
}
