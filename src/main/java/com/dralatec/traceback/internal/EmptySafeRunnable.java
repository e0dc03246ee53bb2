package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * A no-op {@link SafeRunnable} bound to a {@link SessionUploader}.
 */
final class EmptySafeRunnable extends SafeRunnable {

  private SessionUploader owner;

  EmptySafeRunnable(SessionUploader sessionPoster) {
    this.owner = sessionPoster;
  }

  @Override
  public final void safeRun() {
    // intentionally empty method
  }

}
