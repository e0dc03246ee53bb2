package com.privera.android.horque;

import android.util.Log;

// Listener that's called when we successfully retrieve a Firebase device token
class TokenSuccessListener implements com.google.android.gms.tasks.e<com.google.firebase.iid.a_2> {

	final HorqueSKUActivity owner;

	TokenSuccessListener(HorqueSKUActivity originator) {
		owner = originator;
	}

	/**
	 * Each success overwrites the static token in NativeBindings, so only the latest token is
	 * kept.
	 */
	@Override
	public void onSuccess(com.google.firebase.iid.a_2 instanceIdResult) {
		NativeBindings.fcmRegId = instanceIdResult.a();
		Log.d("Horque", "<<< FIREBASE >>> TOKEN: " + NativeBindings.fcmRegId);
	}
}
