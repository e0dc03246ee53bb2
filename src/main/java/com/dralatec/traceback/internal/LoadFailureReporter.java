/*
 * On a storage lookup result, reports the stored error through JsonPayloadSender and then saves it
 * under the given name.
 */
package com.dralatec.traceback.internal;

final class LoadFailureReporter implements AsyncStorage.StringCallback {

        private String name;
        private String err;
        private AdSession owner;

        LoadFailureReporter(AdSession owner, String err, String name) {
            this.owner = owner;
            this.err = err;
            this.name = name;
        }

        @Override
        public final void onResult(String url) {
            // A non-null result does nothing.
            if (url == null) {
                JsonPayloadSender.send(err, AdSession.getAdRequester(owner));
                AdSession.getStorage(owner).putAsyncString(name, err);
            }
        }
    }
