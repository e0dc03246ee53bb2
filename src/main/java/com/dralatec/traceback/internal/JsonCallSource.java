package com.dralatec.traceback.internal;

import org.json.JSONObject;

final class JsonCallSource
  implements NetworkClient.ResultSource
{
  private NetworkClient bridge;
  private JSONObject json;
  private String url;
  
  JsonCallSource(NetworkClient bridge, JSONObject json, String url)
  {
    this.bridge = bridge;
    this.json = json;
    this.url = url;
  }
  
  @Override
  public final CallRecord getResult()
  {
    return HttpRequester.postJson(this.json, this.url);
  }
}
