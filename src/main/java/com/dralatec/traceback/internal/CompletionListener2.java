package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

final class CompletionListener2 implements MediaPlayer.OnCompletionListener {
    final MediaCompletionReplacer replacer;

    CompletionListener2(MediaCompletionReplacer mediaCompletionReplacer) {
        this.replacer = mediaCompletionReplacer;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.replacer.owner.postOnConnectorThread(new CompletionNotifier2(this, mediaPlayer));
    }
}
