/*
 * Parses a purchase's JSON once, in the constructor, and keeps the exact raw text and its
 * signature next to the fields taken from it. The signed text therefore stays available unchanged
 * beside the parsed sku, payload and token.
 */
package com.privera.android.horque.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and the signature over that data.
 */
public class IabPurchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    private final String token;

    /**
     * productId and purchaseToken are required: getString throws JSONException when either is
     * missing, so no purchase is built. optString lets a missing developerPayload through instead
     * of failing.
     */
    IabPurchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.originalJson = json;
        this.signature = signature;
        this.sku = o.getString("productId");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
