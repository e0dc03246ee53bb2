package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DispatchRunnable extends SafeRunnable {

        private RewardConfig event;
        private AdRequester dispatcher;

        DispatchRunnable(AdRequester dispatcher, RewardConfig event) {
            this.dispatcher = dispatcher;
            this.event = event;
        }

        @Override
        public final void safeRun() {
            dispatcher.dispatch(event);
        }
    }
