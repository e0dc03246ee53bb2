package com.dralatec.traceback.internal;

/**
 * The answer to a call to the SDK's backend.
 */
interface EventCallback {

    void onEvent(CallRecord record);

    void onEventError(CallRecord record, String message);
}
