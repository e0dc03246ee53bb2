/*
 * Moves MediaPlayer's prepared event onto the owning MediaHost's connector thread, where a
 * PreparedNotifier calls the host's own listener.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

final class PreparedListener implements android.media.MediaPlayer.OnPreparedListener {
    final MediaHost owner;

    PreparedListener(MediaHost _mediahost) {
        owner = _mediahost;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        owner.connector.postOnConnectorThread(new PreparedNotifier(PreparedListener.this, player));
    }
}
