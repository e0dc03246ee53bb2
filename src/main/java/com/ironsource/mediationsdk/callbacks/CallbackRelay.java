/*
 * Every listener method only posts a small Runnable that holds this relay, so callers return at
 * once and the listener runs later. Flush and release go through the same queue, so they follow
 * whatever was posted before them.
 */
package com.ironsource.mediationsdk.callbacks;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.LogEvent;

/**
 * Stands in front of a listener: each call, from any thread, is posted to the main thread and
 * reaches the listener (or the flusher, or the releaser) there, in the order the calls came.
 */
public class CallbackRelay implements MediationListener {

	/**
	 * Sends what was gathered.
	 */
	public interface Flusher {

		public void flush();
	}

	/**
	 * Lets go of what is held.
	 */
	public interface Releaser {

		public void release();
	}

	/**
	 * Package-private so the posted runnables can reach the listener, the flusher and the releaser
	 * when they run.
	 */
	final MediationListener listener;
	final Flusher flusher;
	final Releaser releaser;
	/**
	 * Bound to the main looper, so it can be built on any thread; its queue runs the posts one at
	 * a time, in posting order.
	 */
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	public CallbackRelay(MediationListener listener, Flusher flusher, Releaser releaser) {
		this.listener = listener;
		this.flusher = flusher;
		this.releaser = releaser;
	}

	@Override public void onStart() {
		mainThread.post(new StartNotifier(this));
	}

	@Override public void onStop() {
		mainThread.post(new StopNotifier(this));
	}

	@Override public void onPause() {
		mainThread.post(new PauseNotifier(this));
	}

	@Override public void onReady() {
		mainThread.post(new ReadyNotifier(this));
	}

	@Override public void onDestroy() {
		mainThread.post(new DestroyNotifier(this));
	}

	@Override public void onEvent(LogEvent event) {
		mainThread.post(new EventNotifier(this, event));
	}

	@Override public void onEventForwarded(LogEvent event) {
		mainThread.post(new ForwardedEventNotifier(this, event));
	}

	public void flush() {
		mainThread.post(new FlushTask(this));
	}

	public void release() {
		mainThread.post(new ReleaseTask(this));
	}
}
