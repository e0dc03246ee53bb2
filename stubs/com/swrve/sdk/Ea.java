// Stand-in for Swrve's SDK factory: creates the one instance that com.swrve.sdk.Fa drives.
package com.swrve.sdk;

import android.app.Application;

import com.swrve.sdk.config.a_2;

public class Ea {
    public static Fa a(Application application, int appId, String apiKey, a_2 config) {
        if (appId <= 0 || apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("Swrve needs an app id and an api key");
        }
        Fa.instance = new Fa(application, appId, apiKey, config);
        return Fa.instance;
    }
}
