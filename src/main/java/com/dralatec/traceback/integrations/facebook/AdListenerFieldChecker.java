/*
 * Accepts an object field only when its declared type is exactly the SDK's AdListener class.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.AdListener;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class AdListenerFieldChecker implements ObjectFieldChecker
{
    private NativeAdListenerIntegration tracker;

    AdListenerFieldChecker(NativeAdListenerIntegration tracker) {
		this.tracker = tracker;
	}

    @Override
    public final boolean check(ObjectField objectField)
    {
		// Because equals is used, a field declared as a subtype of AdListener is rejected.
		return objectField.getField().getType().equals(AdListener.class);
    }
}
