/*
 * Wraps one data point lookup as a Callable. Its call method returns owner.getDataPointValue for
 * the stored data point and bundle, and any exception from that lookup passes through to the
 * caller of call.
 */
package com.kochava.android.tracker;

import android.os.Bundle;

import java.util.concurrent.Callable;

class DataPointCallable implements Callable<Object>
{
	final DataPoints owner;
	final Constants.DataPoint dataPoint;
	final Bundle bundle;


	DataPointCallable(final DataPoints owner, final Constants.DataPoint dataPoint, final Bundle bundle)
	{
		this.owner = owner;
		this.dataPoint = dataPoint;
		this.bundle = bundle;
	}


	@Override
	public Object call() throws Exception
	{
		return owner.getDataPointValue(dataPoint, bundle);
	}
}
