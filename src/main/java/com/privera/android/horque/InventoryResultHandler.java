/*
 * Turns the result of an inventory query into messages for the game. On failure it sends an
 * analytics event, logs, cancels the product info request and returns without looking at
 * purchases. On success it sends the product details as three parallel arrays, then replays every
 * owned purchase that the purchase map does not yet hold.
 */
package com.privera.android.horque;

import com.privera.android.horque.iab.IabHelper;
import com.privera.android.horque.iab.IabInventory;
import com.privera.android.horque.iab.IabPurchase;
import com.privera.android.horque.iab.IabResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// Listener that's called when the product info request finishes
class InventoryResultHandler implements IabHelper.QueryInventoryListener
{
	final HorqueSKUActivity owner;

	InventoryResultHandler(HorqueSKUActivity originator)
	{
		owner = originator;
	}

	/**
	 * Sends the products found as three lists (skus, titles, prices). Purchases still owned and not
	 * yet known to this session (paid, never consumed) go to the purchase map and to the game as
	 * completed purchases, so that it can grant and consume them.
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, IabInventory inventory)
	{
		if (!result.isSuccess())
		{
			// The response code is sent as a string. For example, IABHELPER_REMOTE_EXCEPTION
			// becomes "-1001".
			NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "product_request_error", "code", Integer.valueOf(result.response).toString());
			owner.logMessage("Horque-IabHelper", "In-app billing product request error: " + result, true, false);
			NativeBindings.SendNativeMessage("COMMERCE_PRODUCT_INFO_REQUEST_CANCELED");
			return;
		}

		List<String> skus = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		List<String> prices = new ArrayList<>();
		// optString gives an empty string for a missing field. The three lists therefore stay the
		// same length, and index i in each describes the same product.
		for (JSONObject details : inventory.getAllSkuDetails())
		{
			skus.add(details.optString("productId"));
			titles.add(details.optString("title"));
			prices.add(details.optString("price"));
		}
		NativeBindings.SendNativeMessage("COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED", skus.toArray(new String[0]), titles.toArray(new String[0]), prices.toArray(new String[0]));

		for (IabPurchase purchase : inventory.getAllPurchases())
		{
			// The lookup is by sku, so a purchase already in the map is not sent again and a
			// repeated query does not make the game grant it twice.
			if (owner.purchaseMap.getPurchase(purchase.getSku()) == null)
			{
				owner.purchaseMap.addPurchase(purchase);
				// The developer payload goes where PurchaseResultHandler sends the pending token,
				// so the game can match it the same way.
				NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_COMPLETED", purchase.getDeveloperPayload(), purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
			}
		}
	}
}
