/*
 * Records the outcome of billing setup on the owning activity. A failure reports an iab_error
 * event, then disposes of the helper and drops it, so a retry needs a new helper. A success resets
 * the retry counter and marks setup done. It also reports a recovery when the owner was flagged as
 * failed before.
 */
package com.privera.android.horque;

import android.util.Log;

import com.privera.android.horque.iab.IabHelper;
import com.privera.android.horque.iab.IabResult;

// Listener that's called when the in-app billing setup finishes
class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener
{
	final HorqueSKUActivity owner;


	SetupFinishedListener(HorqueSKUActivity originator)
	{
		owner = originator;
	}


	@Override
	public void onSetupFinished(IabResult result)
	{
		Log.d("Horque-Activity", "Setup finished.");

		// Cleared first, on both outcomes, so another setup may be started.
		owner.iabSetupStarted = false;

		if (!result.isSuccess())
		{
			// iabRetryCount holds the last reported response code, so the same failure code
			// arriving twice in a row is reported only the first time.
			if (owner.iabRetryCount != result.getResponse())
			{
				NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_initialization_error", "code", Integer.valueOf(result.response).toString());
				owner.logMessage("Horque-IabHelper", "In-app billing initialization error: " + result, true, false);
				owner.iabRetryCount = result.getResponse();
			}

			owner.iabHelper.dispose();
			owner.iabHelper = null;
			owner.iabSetupDone = false;
		}
		else
		{
			if (owner.iabSetupFailed)
			{
				NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "init_bad_state");
				owner.logMessage("Horque-IabHelper", "In-app billing inteface restored from bad state.", true, false);
			}

			// Resetting to 0 means the next failure code is reported again.
			owner.iabRetryCount = 0;
			owner.iabSetupDone = true;
		}
	}
}
