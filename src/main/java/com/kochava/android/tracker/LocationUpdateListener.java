package com.kochava.android.tracker;

import com.google.android.gms.location.LocationListener;

/**
 * Holds the DataPoints owner and the lock object passed in by the caller.
 */
class LocationUpdateListener implements LocationListener
{
	final DataPoints owner;
	final Object lock;


	LocationUpdateListener(final DataPoints owner, final Object lock)
	{
		this.owner = owner;
		this.lock = lock;
	}
}
