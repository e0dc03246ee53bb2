package com.dralatec.traceback.internal;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * An empty layout laid over a window's content: its size is the size the app's screen has.
 */
final class OverlayLayout extends RelativeLayout {
    private final LayoutListenerManager manager;

    OverlayLayout(LayoutListenerManager manager, Context context) {
        super(context);
        this.manager = manager;
    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        long now = System.currentTimeMillis();
        long firstSeen = manager.getSnapshot().getFirstSeen();
        LayoutSnapshot snapshot = new LayoutSnapshot(width, height, firstSeen < 0 ? now : firstSeen, now);
        LayoutListenerManager.updateSnapshot(manager, snapshot);
        LayoutListenerManager.notifySnapshotChanged(manager, snapshot);
    }
}
