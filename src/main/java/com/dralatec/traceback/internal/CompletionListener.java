/*
 * Stands in for a media player's completion listener and, on completion, posts a notifier to the
 * agent's connector thread instead of calling the original listener here.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final ListenerReplacer outer;

    CompletionListener(ListenerReplacer outer) {
        this.outer = outer;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        this.outer.agent.postOnConnectorThread(new CompletionNotifier(this, player));
    }
}
