/*
 * Stands in as a MediaPlayer completion listener: each completion is moved onto the connector
 * thread of the replacer's owner, where a PlayerCompletionNotifier hands it to the replacer's
 * listener.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final MediaCompletionReplacer replacer;

    PlayerCompletionListener(MediaCompletionReplacer mediaCompletionReplacer) {
        this.replacer = mediaCompletionReplacer;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.replacer.owner.postOnConnectorThread(new PlayerCompletionNotifier(this, mediaPlayer));
    }
}
