/*
 * Checks that CallbackRelay, called from a plain background thread, posts every call to the main
 * looper instead of calling its targets at once, and keeps the call order. One Recorder serves as
 * listener, flusher and releaser. Each Recorder method asserts that it runs on the main thread and
 * adds its call's name to the shared calls list.
 */
package com.ironsource.mediationsdk.callbacks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ironsource.mediationsdk.logger.LogEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackRelayTest {

	final List<String> calls = new ArrayList<>();
	final LogEvent event = new LogEvent();

	@Test
	public void handsEachCallToTheMainThreadInOrder() throws Exception {
		final CallbackRelay relay = new CallbackRelay(new Recorder(), new Recorder(), new Recorder());
		Thread sdkThread = new Thread(new Runnable() {
			@Override public void run() {
				relay.onStart();
				relay.onPause();
				relay.onStop();
				relay.onReady();
				relay.onEvent(event);
				relay.onEventForwarded(event);
				relay.flush();
				relay.release();
				relay.onDestroy();
			}
		});
		sdkThread.start();
		sdkThread.join();
		// join has returned, yet nothing is recorded: every call is still waiting in the main
		// looper's queue.
		assertEquals(0, calls.size());
		// Running the looper delivers them; the expected text fixes the order of all nine calls.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[start, pause, stop, ready, event, forwarded, flush, release, destroy]", calls.toString());
	}

	class Recorder implements MediationListener, CallbackRelay.Flusher, CallbackRelay.Releaser {

		void called(String name) {
			// Fails the test if the relay ran this call on the SDK thread instead of the main
			// thread.
			assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
			calls.add(name);
		}

		@Override public void onStart() { called("start"); }
		@Override public void onPause() { called("pause"); }
		@Override public void onStop() { called("stop"); }
		@Override public void onReady() { called("ready"); }
		@Override public void onDestroy() { called("destroy"); }
		/**
		 * An identity check: the relay must hand on the same LogEvent instance, or the name
		 * recorded becomes "other event".
		 */
		@Override public void onEvent(LogEvent e) { called(e == event ? "event" : "other event"); }
		@Override public void onEventForwarded(LogEvent e) { called(e == event ? "forwarded" : "other event"); }
		@Override public void flush() { called("flush"); }
		@Override public void release() { called("release"); }
	}
}
