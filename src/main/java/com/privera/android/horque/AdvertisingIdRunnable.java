/*
 * Runs on a worker thread because getAdvertisingIdInfo blocks. On success it stores the id as the
 * owner's playerId and marks the owner signed in. Any exception marks it signed out and leaves
 * playerId as it was.
 */
package com.privera.android.horque;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

// Fetches the advertising id off the main thread; it stands in for the player id
class AdvertisingIdRunnable implements Runnable
{
	final HorqueSKUActivity owner;

	AdvertisingIdRunnable(HorqueSKUActivity originator)
	{
		owner = originator;
	}

	@Override
	public void run()
	{
		try
		{
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(owner.getApplicationContext());
			// A null id is stored as an empty string, so playerId is never null after a successful
			// run.
			owner.playerId = info.getId() != null ? info.getId() : "";
			owner.signedIn = true;
		}
		catch (Exception e)
		{
			Log.e("Horque", "Advertising id unavailable: " + e);
			owner.signedIn = false;
		}
	}
}
