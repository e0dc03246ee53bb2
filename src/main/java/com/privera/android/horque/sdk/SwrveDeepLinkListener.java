package com.privera.android.horque.sdk;

import com.privera.android.horque.NativeBindings;
import com.swrve.sdk.wa;

import org.json.JSONObject;

final class SwrveDeepLinkListener implements wa {

	@Override
	public void a(JSONObject jsonObject) {
		// A missing key yields "", which leaves the buffer unchanged.
		String deepLink = jsonObject.optString("DeepLink");

		// Save the deep link to a buffer to be queried later.
		if (deepLink != null && !deepLink.isEmpty()) {
			// Empties the buffer so it holds only the latest link.
			NativeBindings.deepLinkBuffer.delete(0, NativeBindings.deepLinkBuffer.length() + 1);
			NativeBindings.deepLinkBuffer.append(deepLink);
		}
	}
}
