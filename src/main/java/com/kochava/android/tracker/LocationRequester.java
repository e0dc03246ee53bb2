/*
 * Builds a single-update fused location request and submits it through the given Google API
 * client. Its priority is chosen from the requested accuracy. The given listener receives the fix,
 * and the result callback is called with the request's status within timeoutSec seconds. Any
 * exception is logged as a warning and not rethrown.
 */
package com.kochava.android.tracker;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

class LocationRequester implements Runnable
{
	final DataPoints owner;
	final int requestAccuracy;
	final GoogleApiClient client;
	final LocationListener listener;
	final ResultCallback<Status> resultCallback;
	final int timeoutSec;


	LocationRequester(final DataPoints owner, final int requestAccuracy, final GoogleApiClient client,
										final LocationListener listener, final ResultCallback<Status> resultCallback, final int timeoutSec)
	{
		this.owner = owner;
		this.requestAccuracy = requestAccuracy;
		this.client = client;
		this.listener = listener;
		this.resultCallback = resultCallback;
		this.timeoutSec = timeoutSec;
	}


	@Override
	public void run()
	{
		try
		{
			final LocationRequest request = new LocationRequest();

			// Coarser requested accuracy maps to a lower-power location priority
			if(requestAccuracy >= 10000)
			{
				request.setPriority(105);
			}
			else if(requestAccuracy >= 1000)
			{
				request.setPriority(104);
			}
			else if(requestAccuracy >= 50)
			{
				request.setPriority(102);
			}
			else
			{
				request.setPriority(100);
			}

			// Limits the request to a single location update rather than a continuing stream of
			// them.
			request.setNumUpdates(1);

			// The timeout belongs to the result callback. It bounds the wait for the request's
			// status, not for the location fix itself.
			LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener).setResultCallback(resultCallback, timeoutSec, TimeUnit.SECONDS);
		}
		catch(final Exception e)
		{
			// Failures are only logged, so a caller waiting for a location must rely on its own
			// wake-up or timeout.
			Utils.logFlaggedWarning("DataPoints", "getLocationSub", " Failed. Cause: ", e);
		}
	}
}
