package com.dralatec.traceback.internal;

final class ListenerRemovalTask
  implements Trigger
{
  private EventCallback callback;
  private WebBridge2.ResultSource source;
  private ResultLoadTask task;
  
  ListenerRemovalTask(ResultLoadTask task, EventCallback callback, WebBridge2.ResultSource source)
  {
    this.task = task;
    this.callback = callback;
    this.source = source;
  }
  
  @Override
  public final void trigger()
  {
    WebBridge2.access$5900(this.task.bridge).remove(this);
    WebBridge2.access$6100(this.task.bridge, this.callback, this.source);
  }
}
