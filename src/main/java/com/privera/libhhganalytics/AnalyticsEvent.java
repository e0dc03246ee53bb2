/*
 * Builds the JSON that AnalyticsClient queues. json holds the type, the parameters object and,
 * once added, the transactions and purchases arrays. The static put is the JSON-writing path that
 * the client and UserIdentity also use; it turns a JSONException into a log line.
 */
package com.privera.libhhganalytics;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event, made by an AnalyticsClient factory. Nothing is sent until record().
 */
public class AnalyticsEvent {
    private final AnalyticsClient client;
    /**
     * Package-visible, so the client writes time, session and user into json and fills parameters
     * directly in event().
     */
    final JSONObject json = new JSONObject();
    final JSONObject parameters = new JSONObject();

    AnalyticsEvent(AnalyticsClient client, String type) {
        this.client = client;
        put(json, "type", type);
        // Stores the parameters object itself, not a copy. Parameters added later still appear in
        // json, even after record() while the event waits unsent.
        put(json, "parameters", parameters);
    }

    /** A change of one of the player's currencies and the balance after it. */
    public void addTransaction(String currencyId, String currencyType, int delta, int balance) {
        JSONObject transaction = new JSONObject();
        put(transaction, "currencyId", currencyId);
        put(transaction, "currencyType", currencyType);
        put(transaction, "delta", delta);
        put(transaction, "balance", balance);
        append("transactions", transaction);
    }

    public void addPurchase(String productId, double price, String currency) {
        JSONObject purchase = new JSONObject();
        put(purchase, "productId", productId);
        // A NaN or infinite price is rejected by put, so this purchase entry goes out without a
        // price.
        put(purchase, "price", price);
        put(purchase, "currency", currency);
        append("purchases", purchase);
    }

    public void addIntParameter(String key, int value) {
        put(parameters, key, value);
    }

    public void addStringParameter(String key, String value) {
        put(parameters, key, value);
    }

    /** Hands the event to its client, which sends it with the next batch. */
    public void record() {
        client.record(this);
    }

    private void append(String key, JSONObject item) {
        // The array is created on the first call and reused after that, so two addTransaction
        // calls give a transactions array of two entries in call order.
        JSONArray items = json.optJSONArray(key);
        if (items == null) {
            items = new JSONArray();
            put(json, key, items);
        }
        items.put(item);
    }

    /** A null value leaves the key out; a value JSON can't hold (NaN) is left out and logged. */
    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            Log.w("libhhganalytics", "left out " + key + ": " + e.getMessage());
        }
    }
}
