/*
 * Fire-and-forget GET helper. The static send blocks its caller for one attempt, and a failed
 * attempt may be rescheduled on one shared background thread.
 */
package com.ironsource.mediationsdk.network;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Sends GET requests whose answer nobody reads (reports, pings).
 */
public final class RequestSender {

	/**
	 * One thread for all retries, so delayed attempts run one after another.
	 */
	private static final ScheduledExecutorService retries = Executors.newSingleThreadScheduledExecutor();

	private RequestSender() {
	}

	/**
	 * Sends the request on the calling thread. When it fails (no answer, or 400 and up) and retry
	 * is asked, it is sent once more after delayInSeconds, on a thread of the sender's.
	 */
	public static void send(String url, boolean retry, int delayInSeconds) {
		if (!get(url) && retry) {
			retries.schedule(new DeferredCall(url, false, delayInSeconds), delayInSeconds, TimeUnit.SECONDS);
		}
	}

	private static boolean get(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Up to 15 s to connect and 15 s per read, so one attempt can hold the caller for
			// about half a minute.
			connection.setReadTimeout(15000);
			connection.setConnectTimeout(15000);
			// Any code below 400 counts as success. An exception, such as a malformed URL or a
			// timeout, returns false instead.
			return connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
