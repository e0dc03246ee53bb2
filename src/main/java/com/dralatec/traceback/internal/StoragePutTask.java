/*
 * When run through SafeRunnable, stores one key-value pair on the host AsyncStorage, then calls
 * AsyncStorage.resetCounters. The listener is always null here.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

final class StoragePutTask extends SafeRunnable {
	private String key;
	private AsyncStorage.VoidCallback listener;
	private String value;
	private AsyncStorage host;

	StoragePutTask(AsyncStorage host, String key, String value) {
		this.host = host;
		this.key = key;
		this.value = value;
		this.listener = null;
	}

	@Override
	public final void safeRun() {
		this.host.put(this.key, this.value);
		AsyncStorage.resetCounters();
	}
}
