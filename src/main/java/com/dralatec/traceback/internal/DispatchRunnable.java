/*
 * Holds an AdRequester and one UploadConfig, and when run through SafeRunnable's safeRun, passes
 * that config to the requester's dispatch.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class DispatchRunnable extends SafeRunnable {

        private UploadConfig event;
        private AdRequester dispatcher;

        DispatchRunnable(AdRequester dispatcher, UploadConfig event) {
            this.dispatcher = dispatcher;
            this.event = event;
        }

        @Override
        public final void safeRun() {
            dispatcher.dispatch(event);
        }
    }
