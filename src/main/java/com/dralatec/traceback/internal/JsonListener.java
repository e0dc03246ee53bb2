package com.dralatec.traceback.internal;

import org.json.JSONObject;

/**
 * Single-method callback that implementers use to receive one JSONObject.
 */
public interface JsonListener
{
    void onJson(JSONObject json);
}
