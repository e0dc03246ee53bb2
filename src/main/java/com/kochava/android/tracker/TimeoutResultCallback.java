/*
 * Acts as the status callback for a location request. When status.mb() returns false, it logs a
 * timeout and wakes one thread waiting on the shared lock. Otherwise it does nothing, leaving the
 * wake-up to whatever else holds that lock.
 */
package com.kochava.android.tracker;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class TimeoutResultCallback implements ResultCallback<Status>
{
	final DataPoints owner;
	final Object lock;


	TimeoutResultCallback(final DataPoints owner, final Object lock)
	{
		this.owner = owner;
		this.lock = lock;
	}


	@Override
	public void onResult(final Status status)
	{
		if(!status.mb())
		{
			Utils.logFlaggedVerbose("DataPoints", "getLocationSub", " Timeout Hit: ");

			// notify must be called while holding the lock's monitor, or it throws
			// IllegalMonitorStateException.
			synchronized(lock)
			{
				lock.notify();
			}
		}
	}
}
