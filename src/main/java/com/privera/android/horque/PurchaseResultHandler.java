/*
 * Finishes a purchase flow for the game. It sends a completed purchase when the pending token's
 * purchase came back verified, and a cancellation in every other case.
 */
package com.privera.android.horque;

import com.privera.android.horque.iab.IabHelper;
import com.privera.android.horque.iab.IabPurchase;
import com.privera.android.horque.iab.IabResult;

// Listener that's called when a purchase flow finishes
class PurchaseResultHandler implements IabHelper.PurchaseFinishedListener
{
	final HorqueSKUActivity owner;

	PurchaseResultHandler(HorqueSKUActivity originator)
	{
		owner = originator;
	}

	/**
	 * A verified purchase of the pending token is kept in the purchase map until the game consumes
	 * it, and sent with its receipt (data and signature). Anything else cancels the token; the
	 * second flag is false only when the user backed out.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, IabPurchase purchase)
	{
		// Read once, before the branches, so whichever message is sent quotes the token the game
		// asked for.
		String token = owner.pendingPurchaseToken;
		// A successful result for a purchase other than the pending one falls through. It is
		// cancelled as an error and recorded as purchase_not_pending.
		if (result.isSuccess() && owner.isPendingPurchase(purchase))
		{
			owner.purchaseMap.addPurchase(purchase);
			NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", token, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
			return;
		}

		// Two codes count as the user backing out: the helper's own -1005 for a cancelled screen,
		// and the service's 1. Any other code is an error; for example, a verification failure
		// gives -1003 and error is true.
		boolean error = result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED && result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED;
		if (error)
		{
			NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", result.isSuccess() ? "purchase_not_pending" : "purchase_error", "code", Integer.valueOf(result.response).toString());
			owner.logMessage("Horque-IabHelper", "In-app billing purchase error: " + result, true, false);
		}
		NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", token, error, false);
	}
}
