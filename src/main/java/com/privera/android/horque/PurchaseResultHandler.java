package com.privera.android.horque;

import com.privera.android.horque.iab.IabHelper;
import com.privera.android.horque.iab.IabPurchase;
import com.privera.android.horque.iab.IabResult;

// SKELETON: replaced by the billing work
class PurchaseResultHandler implements IabHelper.PurchaseFinishedListener
{
	final HorqueSKUActivity owner;

	PurchaseResultHandler(HorqueSKUActivity originator)
	{
		owner = originator;
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, IabPurchase purchase)
	{
	}
}
