/*
 * Handles the end of a purchase consumption for the owning activity. Once the owner's billing
 * helper is set up and ready, it removes the purchase's SKU from the owner's purchaseMap. It then
 * logs success, or reports the failure as an iab_error analytic event that carries the response
 * code.
 */
package com.privera.android.horque;

import android.util.Log;

import com.privera.android.horque.iab.IabHelper;
import com.privera.android.horque.iab.IabPurchase;
import com.privera.android.horque.iab.IabResult;

// Listener that's called when consuming a purchase finishes
class ConsumeFinishedListener implements IabHelper.ConsumeFinishedListener
{
	final HorqueSKUActivity owner;


	ConsumeFinishedListener(HorqueSKUActivity originator)
	{
		owner = originator;
	}


	@Override
	public void onConsumeFinished(IabPurchase purchase, IabResult result)
	{
		// If the helper was disposed or setup is not finished, the callback returns early and the
		// SKU stays in purchaseMap.
		if ((owner.iabHelper == null) || !owner.iabSetupDone || !owner.iabHelper.isReady())
			return;

		// The SKU is removed whether the consume succeeded or failed.
		if (owner.purchaseMap != null)
			owner.purchaseMap.remove(purchase.getSku());

		if (result.isSuccess())
		{
			Log.d("Horque-IabHelper", "Consumption successful.");
		}
		else
		{
			NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "billing_consuming_error", "code", Integer.valueOf(result.response).toString());
			owner.logMessage("Horque-IabHelper", "In-app billing consuming error: " + result, true, false);
		}

		Log.d("Horque-IabHelper", "End consumption flow.");
	}
}
