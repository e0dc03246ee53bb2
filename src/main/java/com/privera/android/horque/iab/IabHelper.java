package com.privera.android.horque.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

// SKELETON: replaced by the billing work
public class IabHelper {
    public interface OnIabSetupFinishedListener { void onSetupFinished(IabResult result); }
    public interface QueryInventoryListener { void onQueryInventoryFinished(IabResult result, IabInventory inventory); }
    public interface PurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, IabPurchase purchase); }
    public interface ConsumeFinishedListener { void onConsumeFinished(IabPurchase purchase, IabResult result); }
    public IabHelper(Context context, String key) { }
    public void startSetup(OnIabSetupFinishedListener listener) { }
    public boolean isReady() { return false; }
    public boolean isSetupDone() { return false; }
    public boolean isAsyncInProgress() { return false; }
    public boolean isServiceConnected() { return false; }
    public void queryInventoryAsync(boolean details, List<String> skus, QueryInventoryListener listener) { }
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String payload) { }
    public void consumeAsync(IabPurchase purchase, ConsumeFinishedListener listener) { }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
    public void dispose() { }
}
