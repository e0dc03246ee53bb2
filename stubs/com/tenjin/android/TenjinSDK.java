// Stand-in for Tenjin's SDK (com.tenjin.android.TenjinSDK), read by the ad-tracking SDK's Tenjin
// tracker (com.dralatec.traceback.internal.TenjinAttributionFetcher). Called members only. connect() sends the app's
// install to Tenjin's servers, which can't be had: the install stays unconfirmed here.
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {
    private static TenjinSDK instance;
    private final String apiKey;
    private boolean connecting;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The one instance; the api key of the first call stays. */
    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK(apiKey);
        }
        return instance;
    }

    public String getApiKey() {
        return apiKey;
    }

    /** Sends the install. */
    public void connect() {
        connecting = true;
    }

    /** The install was sent and Tenjin has not confirmed it yet. */
    public boolean isConnecting() {
        return connecting;
    }

    /** Tenjin confirmed the install. */
    public boolean isConnected() {
        return false;
    }
}
