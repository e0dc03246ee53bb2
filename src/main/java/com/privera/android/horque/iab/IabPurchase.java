package com.privera.android.horque.iab;

// SKELETON: replaced by the billing work
public class IabPurchase {
    public String getSku() { return null; }
    public String getDeveloperPayload() { return null; }
}
