package com.privera.android.horque.iab;

// SKELETON: replaced by the billing work
public class IabResult {
    public int response;
    public int getResponse() { return response; }
    public boolean isSuccess() { return response == 0; }
}
