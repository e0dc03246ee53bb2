/*
 * Trigger that, when fired, first unregisters itself from the owner's network receiver and only
 * then has the owner process the stored callback and result source.
 */
package com.dralatec.traceback.internal;

final class ListenerRemovalTask
  implements Trigger
{
  private EventCallback callback;
  private NetworkClient.ResultSource source;
  private ResultLoadTask task;
  
  ListenerRemovalTask(ResultLoadTask task, EventCallback callback, NetworkClient.ResultSource source)
  {
    this.task = task;
    this.callback = callback;
    this.source = source;
  }
  
  @Override
  public final void trigger()
  {
    this.task.owner.getNetworkReceiver().removeListener(this);
    this.task.owner.process(this.callback, this.source);
  }
}
