package com.dralatec.traceback.internal;

import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

/**
 * Puts a connector's prepared listener beside a video view's own; it is told on the connector thread.
 */
final class MediaHost extends SafeRunnable {
    final AdEventHolder connector;
    private final View view;
    final MediaPlayer.OnPreparedListener onPreparedListener;

    MediaHost(AdEventHolder connector, View view, MediaPlayer.OnPreparedListener listener) {
        this.connector = connector;
        this.view = view;
        this.onPreparedListener = listener;
    }

    @Override
    public final void safeRun() {
        connector.getAgent().replaceOnMediaPreparedListener(view, new PreparedListener(this));
    }
}
