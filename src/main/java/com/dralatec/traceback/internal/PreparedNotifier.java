/*
 * Runs on the connector thread and hands the prepared MediaPlayer to the OnPreparedListener of the
 * MediaHost that owns the PreparedListener.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class PreparedNotifier extends SafeRunnable {
    private PreparedListener outer;
    private MediaPlayer player;

    PreparedNotifier(PreparedListener _preparedlistener, MediaPlayer _player) {
        outer = _preparedlistener;
        player = _player;
    }

    @Override
    public final void safeRun() {
        outer.owner.onPreparedListener.onPrepared(player);
    }
}
