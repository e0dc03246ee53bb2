package com.dralatec.traceback.internal;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class AdRegistrationTask extends SafeRunnable {
    private AdHandlerRegistry owner;
    private JSONObject data;
    private IActivityAdListener listener;
    private ActivityLifecycleAdapter adCallback;

    AdRegistrationTask(AdHandlerRegistry owner, JSONObject data, IActivityAdListener listener, ActivityLifecycleAdapter adCallback) {
        this.owner = owner;
        this.data = data;
        this.listener = listener;
        this.adCallback = adCallback;
    }

    @Override
    public final void safeRun() {
        String identity = AdHandlerRegistry.getAdKey(this.data);
        ActivityLifecycleTracker existing = (ActivityLifecycleTracker) AdHandlerRegistry.getTrackers(this.owner).get(identity);
        if (existing == null) {
            ActivityLifecycleTracker newAdapter = new ActivityLifecycleTracker(AdHandlerRegistry.getContext(this.owner), this.data);
            AdHandlerRegistry.getTrackers(this.owner).put(identity, newAdapter);
            existing = newAdapter;
        } else {
            existing.configure(AdHandlerRegistry.getContext(this.owner), this.data);
        }
        existing.addListener(this.listener);
        existing.addAdapter(this.adCallback);
    }
}
