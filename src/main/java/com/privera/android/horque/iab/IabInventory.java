package com.privera.android.horque.iab;

// SKELETON: replaced by the billing work
public class IabInventory {
    public IabPurchase getPurchase(String sku) { return null; }
    public void remove(String sku) { }
}
