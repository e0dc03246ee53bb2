/*
 * When run, asks the agent to swap the view's media completion listener for a CompletionListener
 * that forwards each completion back to the listener held here.
 */
package com.dralatec.traceback.internal;

import android.media.MediaPlayer;
import android.view.View;

import com.dralatec.traceback.SafeRunnable;

final class ListenerReplacer extends SafeRunnable {
    final AdEventHolder agent;
    private View view;
    /**
     * Package-visible because CompletionNotifier reads it through CompletionListener.outer.
     */
    final MediaPlayer.OnCompletionListener listener;

    ListenerReplacer(AdEventHolder agent, View view, MediaPlayer.OnCompletionListener listener) {
        this.agent = agent;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void safeRun() {
        agent.getAgent().replaceOnMediaCompletionListener(view, new CompletionListener(this));
    }
}
