package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.HashMap;

final class MapLoaderTask extends SafeRunnable {

	final AsyncStorage.MapCallback callback;
	private String key;
	private AsyncStorage owner;

	MapLoaderTask(AsyncStorage asyncStorage, String string, AsyncStorage.MapCallback mapCallback) {
		this.owner = asyncStorage;
		this.key = string;
		this.callback = mapCallback;
	}

	@Override
	public final void safeRun() {
		final HashMap map = owner.getMap(key);
		BackgroundExecutor.runOnMainThread(new MapCallbackRunnable(this, map));
	}

}
