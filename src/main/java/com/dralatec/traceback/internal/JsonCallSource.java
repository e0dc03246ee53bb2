package com.dralatec.traceback.internal;

import org.json.JSONObject;

final class JsonCallSource
  implements WebBridge2.ResultSource
{
  private WebBridge2 bridge;
  private JSONObject json;
  private String key;
  
  JsonCallSource(WebBridge2 bridge, JSONObject json, String key)
  {
    this.bridge = bridge;
    this.json = json;
    this.key = key;
  }
  
  @Override
  public final CallRecord getResult()
  {
    return HttpRequester.postJson(this.json, this.key);
  }
}
