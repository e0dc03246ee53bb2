package com.dralatec.traceback.internal;

import android.media.MediaPlayer;

import com.dralatec.traceback.SafeRunnable;

final class MediaCompletionReplacer extends SafeRunnable {

	final MediaPlayer.OnCompletionListener listener;
	private MediaPlayer player;
	final AdEventHolder owner;

	MediaCompletionReplacer(AdEventHolder agent, MediaPlayer media, MediaPlayer.OnCompletionListener outerListener) {
		this.owner = agent;
		this.player = media;
		this.listener = outerListener;
	}

	@Override
	public final void safeRun() {
		owner.getAgent().replaceOnMediaCompletionListener(player, new PlayerCompletionListener(this));
	}

}
