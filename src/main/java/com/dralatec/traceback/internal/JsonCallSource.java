/*
 * Result source that posts the held JSON object to the held URL through HttpRequester and returns
 * the CallRecord; every getResult call invokes postJson again.
 */
package com.dralatec.traceback.internal;

import org.json.JSONObject;

final class JsonCallSource
  implements NetworkClient.ResultSource
{
  private NetworkClient client;
  private JSONObject json;
  private String url;
  
  JsonCallSource(NetworkClient client, JSONObject json, String url)
  {
    this.client = client;
    this.json = json;
    this.url = url;
  }
  
  @Override
  public final CallRecord getResult()
  {
    return HttpRequester.postJson(this.json, this.url);
  }
}
