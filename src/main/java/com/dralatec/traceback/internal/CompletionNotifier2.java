package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class CompletionNotifier2 extends SafeRunnable {

    private CompletionListener2 owner;
    private MediaPlayer player;

    CompletionNotifier2(CompletionListener2 listener, MediaPlayer player) {
        this.owner = listener;
        this.player = player;
    }

    @Override
    public final void safeRun() {
        CompletionListener2 outer = owner;
        outer.replacer.listener.onCompletion(player);
    }
}
