/*
 * Ties app visibility to frame scheduling: when the app returns to the foreground it asks the
 * FrameListenerManager for a frame, and when it goes to the background it reports the frame as
 * done.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;

final class AppLifecycleListener extends ActivityLifecycleAdapter {
    private FrameListenerManager callback;

    AppLifecycleListener(FrameListenerManager callback) {
        this.callback = callback;
    }

    @Override
    public final void onAppReturnedToForeground(Activity activity) {
        this.callback.scheduleFrame();
    }

    @Override
    public final void onAppSentToBackground(Activity activity) {
        this.callback.onFrameDone();
    }
}
