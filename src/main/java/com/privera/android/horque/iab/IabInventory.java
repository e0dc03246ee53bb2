/*
 * Keeps owned purchases in a map keyed by sku and product details in a list. Callers add, look up
 * and remove purchases by sku. addSkuDetails is package-private, so only code in the iab package
 * fills the details list.
 */
package com.privera.android.horque.iab;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases by sku, and the details of the products queried (the service's JSON: productId,
 * title, price ...). Also kept by the activity as the purchases waiting to be consumed.
 */
public class IabInventory {
    /**
     * A LinkedHashMap keeps purchases in the order their skus were first added. Adding a purchase
     * whose sku is already present replaces the old purchase but keeps its place.
     */
    private final Map<String, IabPurchase> purchases = new LinkedHashMap<>();
    private final List<JSONObject> skuDetails = new ArrayList<>();

    public IabPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addPurchase(IabPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public void remove(String sku) {
        purchases.remove(sku);
    }

    public Collection<IabPurchase> getAllPurchases() {
        return purchases.values();
    }

    public List<JSONObject> getAllSkuDetails() {
        return skuDetails;
    }

    void addSkuDetails(JSONObject details) {
        skuDetails.add(details);
    }
}
