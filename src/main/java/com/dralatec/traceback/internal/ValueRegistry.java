/*
 * Answers value lookups by building a relative request path from a key, a fixed path segment, a
 * product and a channel. It returns whatever the async store holds for that path right away and
 * arranges a fetch through the settings store. Until flushPending runs, fetches are queued as
 * PendingFetch tasks; after it runs, requests hand their fetch straight to the settings store.
 * Static helpers take a registry argument and read or set its store, network client and flags.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.traceback.OnValueReceivedListener;

import java.util.ArrayList;
import java.util.List;

public final class ValueRegistry {

	// Encoded string table and key used by decode()
	private static char[] encoded = {};
	private static long decodeKey = 2210506625500839609L;

	/**
	 * This is computed when the class loads, so it depends on the table and key above being
	 * declared and set first.
	 */
	static String sharedValue = decode(79, '\0', 70).intern();

	AsyncStorage store;
	NetworkClient source;
	SettingsStore executor;
	private String endpoint;

	/**
	 * These are fetches deferred until flushPending; the list is guarded by this object's lock.
	 */
	private List<Runnable> pending;
	/**
	 * It is set to true only by flushPending and never reset, so each later request skips the
	 * queue.
	 */
	private boolean flushed;

	/**
	 * These two flags are read and written without locking, through the static helpers below.
	 */
	boolean started;
	boolean closed;

	public ValueRegistry(Context ctx, SettingsStore owner, NetworkClient source, String endpoint) {
		this.pending = new ArrayList<>();
		this.flushed = false;
		this.started = false;
		this.closed = false;
		this.executor = owner;
		this.store = new AsyncStorage(ctx, decode(0,'\u75db',24).intern(), decode(24,'\uf610',17).intern());
		this.source = source;
		this.endpoint = endpoint;
	}

	private synchronized String getEndpoint() {
		return endpoint;
	}

	public final void flushPending() {
		List<Runnable> toRun;
		synchronized (this) {
			// Setting the flag and copying the queue inside the lock means no task can be added
			// after the copy and then lost. The tasks then run outside the lock, so they can call
			// back into synchronized methods.
			flushed = true;
			toRun = new ArrayList<>(pending);
			pending.clear();
		}
		for (Runnable task : toRun) {
			task.run();
		}
	}

	public final String fetchValue(String key, String product, OnValueReceivedListener listener) {
		// This differs from requestValue in both its path segment and its channel. requestValue
		// and requestRemoteValue share a channel and differ only in path.
		return buildRequestUrl(key, decode(51,'\u5137',4).intern(), product, decode(55,'\u6676',8).intern(), listener);
	}

	public final String requestValue(String key, String product, OnValueReceivedListener listener) {
		return buildRequestUrl(key, decode(49,'\0',2).intern(), product, decode(43,'\0',6).intern(), listener);
	}

	public final SettingsStore getExecutor() {
		return executor;
	}

	private String buildRequestUrl(String target, String path, String product, String channel, OnValueReceivedListener listener) {
		// TextUtils.isEmpty covers null and "", so a missing key or product returns null and
		// triggers no fetch.
		if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(product)) {
			return fetchOrQueue(decode(63,'\0',9).intern() + target + decode(72,'\uc199',1).intern() + path + decode(73,'\u46a4',5).intern() + product + decode(78,'\0',1).intern() + channel, listener);
		}
		return null;
	}

	public final String requestRemoteValue(String key, String product, OnValueReceivedListener listener) {
		return buildRequestUrl(key, decode(41,'\uab01',2).intern(), product, decode(43,'\0',6).intern(), listener);
	}

	private String fetchOrQueue(String requestUrl, OnValueReceivedListener listener) {
		String endpoint = getEndpoint();
		// The full URL adds the endpoint in front of the request path. The storage key instead
		// swaps every separator in the path for the other string.
		String fullUrl = endpoint + decode(72,'\uc199',1).intern() + requestUrl;
		String targetKey = requestUrl.replace(decode(72,'\uc199',1).intern(), decode(78,'\0',1).intern());
		boolean needsFetch = true;
		// Only the queue-or-fetch decision is made under the lock; the fetch itself is handed off
		// outside it.
		synchronized (this) {
			if (!flushed) {
				pending.add(new PendingFetch(this, fullUrl, targetKey, listener));
				needsFetch = false;
			}
		}
		if (needsFetch) {
			executor.notifyListener(new ValueRequestListener(this, targetKey, fullUrl, listener), false);
		}
		// The store's current value comes back at once, before any queued or started fetch can
		// update it.
		return store.getString(targetKey);
	}

	// Whether the first stored value was found missing or expired, so that values are fetched.
	static boolean isClosed(ValueRegistry registry) {
		return registry.closed;
	}

	static boolean isStarted(ValueRegistry registry) {
		return registry.started;
	}

	static NetworkClient getNetworkClient(ValueRegistry registry) {
		return registry.source;
	}

	static String getSharedValue() {
		return sharedValue;
	}

	static AsyncStorage getStore(ValueRegistry registry) {
		return registry.store;
	}

	static void setClosed(ValueRegistry registry, boolean expired) {
		registry.closed = expired;
	}

	static void markStarted(ValueRegistry registry) {
		registry.started = true;
	}

	// Asks the settings store for its ttl, then checks the stored value and fetches it if needed.
	static void fetchValue(ValueRegistry registry, String url, String key, OnValueReceivedListener listener) {
		// Unlike fetchOrQueue, this does not check the flushed flag; it always hands the request
		// straight to the settings store.
		registry.executor.notifyListener(new ValueRequestListener(registry, key, url, listener), false);
	}

	/**
	 * This uses the same scheme as PayloadBuilder.decode, but with this class's own table and key.
	 */
	private static String decode(int offset, char mask, int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (int) (encoded[offset + i] ^ i * decodeKey ^ mask);
		}
		return new String(chars);
	}

}
