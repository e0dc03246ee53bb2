/*
 * Stores a request URL, a retry flag and a delay in seconds, and passes all three unchanged to
 * RequestSender.send when run, so one send can be queued or scheduled as a task.
 */
package com.ironsource.mediationsdk.network;

final class DeferredCall implements Runnable {

	final String requestUrl;
	final boolean retry;
	final int delayInSeconds;

	DeferredCall(String requestUrl, boolean retry, int delayInSeconds) {
		this.requestUrl = requestUrl;
		this.retry = retry;
		this.delayInSeconds = delayInSeconds;
	}

	@Override public void run() {
		RequestSender.send(requestUrl, retry, delayInSeconds);
	}
}
