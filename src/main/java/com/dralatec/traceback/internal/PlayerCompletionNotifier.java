/*
 * Carries one completed MediaPlayer to the connector thread and, when run there, calls the
 * listener held by the owning PlayerCompletionListener's replacer with that player.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class PlayerCompletionNotifier extends SafeRunnable {

    private PlayerCompletionListener owner;
    private MediaPlayer player;

    PlayerCompletionNotifier(PlayerCompletionListener listener, MediaPlayer player) {
        this.owner = listener;
        this.player = player;
    }

    @Override
    public final void safeRun() {
        owner.replacer.listener.onCompletion(player);
    }
}
