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
        AdRequester.access$6400(owner).removeCallbacksAndMessages(null);
        AdRequester.access$6400(owner).postDelayed(new RetryTask(SchedulerListener.this),
                (!AdRequester.access$7500(owner, index)) && !immediate ? AdRequester
                        .access$7300(owner) : 0L);
    }
}
