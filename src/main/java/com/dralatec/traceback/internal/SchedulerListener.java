/*
 * Reschedules the upload when MessageCenter reports an index. Pending work on the requester's
 * scheduler is cleared. Then one RetryTask is posted at once if the batch is full or immediate
 * mode is set, otherwise after the batch delay.
 */
package com.dralatec.traceback.internal;

final class SchedulerListener implements MessageCenter.IndexCallback {
    final AdRequester owner;
    private boolean immediate;

    SchedulerListener(AdRequester requester, boolean isImmediate) {
        owner = requester;
        immediate = isImmediate;
    }

    @Override
    public final void onIndex(int index) {
        // Clearing every callback makes repeated indexes collapse into a single scheduled upload.
        AdRequester.getScheduler(owner).removeCallbacksAndMessages(null);
        AdRequester.getScheduler(owner).postDelayed(new RetryTask(SchedulerListener.this),
                (!AdRequester.isBatchFull(owner, index)) && !immediate ? AdRequester
                        .getBatchDelay(owner) : 0L);
    }
}
