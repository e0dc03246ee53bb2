/*
 * Delivers one JSON object to the callback held by the owning JsonPutRunnable when run; that
 * callback field is read at run time, not at construction.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class JsonDispatchRunnable
  extends SafeRunnable
{
  private JsonPutRunnable owner;
  private JSONObject json;
  
  JsonDispatchRunnable(JsonPutRunnable owner, JSONObject json)
  {
    super();
    this.owner = owner;
    this.json = json;
  }
  
  @Override
  public final void safeRun()
  {
    this.owner.callback.onResult(this.json);
  }
}
