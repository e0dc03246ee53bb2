package com.kochava.android.tracker;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Holds the DataPoints owner and the lock object passed in by the caller.
 * A fix is stored on the owner and wakes the thread waiting on lock.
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


	@Override
	public void onLocationChanged(final Location location)
	{
		owner.location = location;

		synchronized(lock)
		{
			lock.notify();
		}
	}
}
