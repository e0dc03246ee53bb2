/*
 * Holds a file name, an agent tag and storage for session events, and queues tasks for them on
 * AsyncStorage's shared handler. Each post method only queues a task and returns at once; sending,
 * dispatching, index lookup and entry loading happen later when the handler runs the task. The
 * static accessors give those tasks the center's timeout, storage name, storage and tag-prefixed
 * keys.
 */
package com.dralatec.traceback.internal;

import java.util.List;

import org.json.JSONObject;

public final class MessageCenter {
	private boolean started = false;
	String name = "";
	String tag = "";
	int timeout = 0;
	AsyncStorage storage;
	private static long KEY = -2972497833827335195L;
	
	public interface ListCallback {
		void onList(List<SessionEvent> entries);
	}
	
	public interface IndexCallback {
		void onIndex(int index);
	};
	
	/**
	 * Instantiates a new message center.
	 */
	public MessageCenter(String fileName, String agentName,
			AsyncStorage storage) {
		this.tag = agentName;
		// Fixed at 10000 whatever the arguments are.
		this.timeout = 10000;
		this.name = fileName;
		this.storage = storage;
	}

	static int getTimeout(MessageCenter center) {
		return center.timeout;
	}

	static String getStorageName(MessageCenter center) {
		// The file name is wrapped between two constant strings built by decodeString.
		return decodeString("").intern() + center.name + decodeString("").intern();
	}

	static AsyncStorage getStorage(MessageCenter center) {
		return center.storage;
	}

	static String tagged(MessageCenter center, String value) {
		// Plain concatenation, e.g. tag "a" and value "b" give "ab"; taggedEntry does the same
		// with the entry's session id.
		return center.tag + value;
	}

	static String taggedEntry(MessageCenter center, SessionEvent entry) {
		String id = entry.getSessionId();
		return center.tag + id;
	}

	public static SessionEvent fromJson(JSONObject json) {
		return new SessionEvent(json);
	}
	public void postWithRunnable(SessionEvent entry, Runnable finishCallback) {
		SendEventTask task = new SendEventTask(this, entry, finishCallback);
		AsyncStorage.getHandler().post(task);
	}
	
	public void postResult(SessionEvent entry) {
		DispatchEventTask task = new DispatchEventTask(this, entry);
		AsyncStorage.getHandler().post(task);
	}
	public void postCallback(IndexCallback callback) {
		ConnectorInfoTask task = new ConnectorInfoTask(this, callback);
		AsyncStorage.getHandler().post(task);
	}
	public void postIndexed(int index, ListCallback callback) {
		AdEntryLoader task = new AdEntryLoader(this, index, callback);
		AsyncStorage.getHandler().post(task);
	}
	
	/**
	 * String decryption method
	 * 
	 * @param encoded
	 *            encrypted string to decrypt.
	 * @return String
	 */
	private static String decodeString(String encoded) {
		char[] chars = encoded.toCharArray();

		// The first character is a seed and is dropped; each later character at position i is
		// XORed with i times the seed and with KEY, and the cast to char keeps only the low 16
		// bits, so the result is one character shorter.
		char seed = chars[0];
		char[] decoded = new char[chars.length - 1];
		int index = 1;

		while(true) {
			if(index >= chars.length) {
				return String.valueOf(decoded);
			}

			decoded[index - 1] = (char) (int) (chars[index] ^ index * seed ^ KEY);
			++index;
		}
	}
}
