package com.privera.android.horque;

import com.privera.android.horque.iab.IabHelper;
import com.privera.android.horque.iab.IabInventory;
import com.privera.android.horque.iab.IabResult;

// SKELETON: replaced by the billing work
class InventoryResultHandler implements IabHelper.QueryInventoryListener
{
	final HorqueSKUActivity owner;

	InventoryResultHandler(HorqueSKUActivity originator)
	{
		owner = originator;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, IabInventory inventory)
	{
	}
}
