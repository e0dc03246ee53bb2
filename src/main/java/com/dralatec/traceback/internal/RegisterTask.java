/*
 * Defers a device ID request: when run, it calls the owner's static requestDeviceId with the
 * stored record.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class RegisterTask extends SafeRunnable {
    private MetricaDeviceReporter owner;
    private AdRecord record;

    RegisterTask(MetricaDeviceReporter owner, AdRecord record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public final void safeRun() {
        MetricaDeviceReporter.requestDeviceId(owner, record);
    }
}
