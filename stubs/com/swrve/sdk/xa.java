// Stand-in for Swrve's push handler: a push whose data names a Swrve campaign ("_swrve") is
// Swrve's; its payload goes to the push listener.
package com.swrve.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public class xa {
    public static boolean a(Context context, Map<String, String> data) {
        if (data == null || !data.containsKey("_swrve")) {
            return false;
        }
        if (Fa.instance != null && Fa.instance.config.pushListener != null) {
            Fa.instance.config.pushListener.a(new JSONObject(data));
        }
        return true;
    }
}
