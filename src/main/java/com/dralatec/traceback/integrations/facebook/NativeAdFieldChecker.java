/*
 * Accepts an object field only when its declared type is exactly the SDK's NativeAd class.
 */
package com.dralatec.traceback.integrations.facebook;

import com.facebook.ads.NativeAd;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class NativeAdFieldChecker implements ObjectFieldChecker
{
    private NativeAdListenerIntegration tracker;

    NativeAdFieldChecker(NativeAdListenerIntegration tracker) {
		this.tracker = tracker;
	}

    @Override
    public final boolean check(ObjectField objectField)
    {
		// Because equals is used, a field declared as a subtype of NativeAd is rejected.
		return objectField.getField().getType().equals(NativeAd.class);
    }
}
