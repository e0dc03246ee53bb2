/*
 * Carries one request's form parameters, as given and not copied, a header map that starts empty,
 * and an authenticated flag that starts false.
 */
package com.helpshift.common.platform.network;

import java.util.HashMap;
import java.util.Map;

/**
 * A request's parameters and headers; authenticated requests go with the app's credentials.
 */
public class RequestData {
    public final Map<String, String> params;
    public final Map<String, String> headers = new HashMap<>();
    public boolean authenticated;

    public RequestData(Map<String, String> params) {
        this.params = params;
    }
}
