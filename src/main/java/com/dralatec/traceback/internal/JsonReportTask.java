/*
 * Delivers a finished JSON payload to the callback stored on a ReportSubmitTask. ReportSubmitTask
 * posts it to the main thread once the payload is built.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class JsonReportTask extends SafeRunnable {
    private JSONObject payload;
    private ReportSubmitTask owner;

    JsonReportTask(ReportSubmitTask owner, JSONObject jSONObject) {
        super();
        this.owner = owner;
        this.payload = jSONObject;
    }

    @Override
    public final void safeRun() {
        this.owner.callback.onResult(this.payload);
    }
}
