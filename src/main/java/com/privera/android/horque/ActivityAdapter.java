/*
 * Base for the activity's command handlers. A subclass overrides handle and returns true for each
 * command it takes. onCreate must run before the activity routes any command to it.
 */
package com.privera.android.horque;

import android.os.Bundle;

/**
 * A handler of the game's commands tied to the activity. onCreate keeps the activity and adds the
 * adapter to its handlers; handle takes no command unless a subclass does.
 */
public class ActivityAdapter implements BundleHandler
{
	protected HorqueActivity activity = null;

	public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
	{
		this.activity = activity;
		// HorqueActivity's addBundleHandler uses addIfAbsent, so a second onCreate does not
		// register the adapter twice.
		this.activity.addBundleHandler(this);
	}

	@Override
	public boolean handle(Bundle data)
	{
		return false;
	}
}
