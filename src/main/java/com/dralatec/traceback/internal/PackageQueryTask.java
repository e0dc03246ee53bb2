/*
 * Asks the package manager of the helper's application context for every installed application and
 * hands the whole list to the callback in one call, on whatever thread runs this task.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

/**
 * Lists the installed apps for a callback, off the main thread.
 */
final class PackageQueryTask extends SafeRunnable {

    private final PackageHelper helper;
    private final PackageHelper.ApplicationInfosCallback callback;

    PackageQueryTask(PackageHelper helper, PackageHelper.ApplicationInfosCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public final void safeRun() {
        // Flag 0 asks for plain ApplicationInfo records, with no extra data such as metadata.
        callback.onApplicationInfos(helper.appContext.getPackageManager().getInstalledApplications(0));
    }
}
