/*
 * Delivers a deferred media completion: when run, it passes the finished player to the original
 * listener held by the ListenerReplacer behind its owner.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class CompletionNotifier extends SafeRunnable {
    private CompletionListener owner;
    private MediaPlayer player;

    CompletionNotifier(CompletionListener owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void safeRun() {
        this.owner.outer.listener.onCompletion(player);
    }
}
