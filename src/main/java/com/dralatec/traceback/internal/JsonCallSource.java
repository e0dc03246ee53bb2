package com.dralatec.traceback.internal;

import org.json.JSONObject;

final class JsonCallSource
  implements NetworkClient.ResultSource
{
  private NetworkClient bridge;
  private JSONObject json;
  private String key;
  
  JsonCallSource(NetworkClient bridge, JSONObject json, String key)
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
