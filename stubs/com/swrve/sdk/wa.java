// Stand-in for Swrve's push listener: gets the payload of a Swrve push.
package com.swrve.sdk;

import org.json.JSONObject;

public interface wa {
    void a(JSONObject payload);
}
