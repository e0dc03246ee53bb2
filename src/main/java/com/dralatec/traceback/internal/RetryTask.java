/*
 * Starts an upload for the AdRequester behind its SchedulerListener. If starting throws, it logs
 * the error and calls finishUpload. decodeString produces the log tag and message from static
 * tables, a key, a length and offsets.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class RetryTask extends SafeRunnable {
	private SchedulerListener owner;
	private static byte[] byteKeys = {};
	private static int index = 1;
	private static int slot;

	private static short[] shortKeys;

	private static int puffLink = 729881963;
	private static int waveLink = 78;
	private static int offsetLink = 1047078932;

	RetryTask(SchedulerListener listener) {
		super();
		owner = listener;
	}

	/**
	 * Length is the length argument plus waveLink. The first character is firstChar plus puffLink,
	 * and each later character is computed from the previous one and a table entry adjusted by key
	 * and mask, stepping through the table. A length of zero or less gives an empty string.
	 */
	private static String decodeString(short key, int length, int firstChar,
			byte mask, int offset) {
		StringBuilder builder = new StringBuilder();
		int count = length + waveLink;
		int adjust = 0;
		int k = 1;
		// A sum of -1 means the length is stored in the table at offsetLink plus offset, read from
		// the byte table or from the short table when the byte table is null.
		boolean lengthFromTable = count == -1;
		if (lengthFromTable) {
			int i1 = index + 33;
			slot = i1 % 128;
			if (byteKeys != null) {
				int i2 = index + 63;
				slot = i2 % 128;
				count = (byte) (byteKeys[offsetLink + offset] + waveLink);
			} else {
				count = (short) (shortKeys[offsetLink + offset] + waveLink);
			}
		}
		if (count > 0) {
			int start = offset + count - 2 + offsetLink;
			// When the length came from the table, reading starts one slot higher, so the stored
			// length itself is never used as a character.
			if (lengthFromTable) {
				int i3 = index + 55;
				slot = i3 % 128;
				adjust = 1;
			} else {
				int i3 = index + 7;
				slot = i3 % 128;
			}
			int pos = start + adjust;
			char c = (char) (firstChar + puffLink);
			builder.append(c);
			while (k < count) {
				int i4 = index + 107;
				slot = i4 % 128;
				byte[] bytes = byteKeys;
				int next;
				int value;
				if (bytes != null) {
					int i5 = index + 43;
					slot = i5 % 128;
					if (i5 % 2 != 0) {
						next = pos + 64;
						value = c >> ((byte) (bytes[pos] % key) ^ mask);
					} else {
						next = pos - 1;
						short shifted = (byte) (bytes[pos] + key);
						value = c + (shifted ^ mask);
					}
				} else {
					next = pos - 1;
					short shifted = (short) (shortKeys[pos] + key);
					value = c + (shifted ^ mask);
				}
				c = (char) value;
				pos = next;
				builder.append(c);
				k++;
				int i6 = slot + 43;
				index = i6 % 128;
			}
		}
		return builder.toString();
	}

	@Override
	public final void safeRun() {
		int i = slot + 51;
		index = i % 128;
		try {
			AdRequester.startUpload(owner.owner);
			if (i % 2 == 0) {
				((RetryTask) null).hashCodeBridge();
			}
		} catch (Throwable throwable) {
			// Example: the length -62 gives -62 + 78 = 16 characters. Catching Throwable means
			// errors also end in a logged failure instead of escaping the runnable.
			LogUtils.LogError(
					decodeString((short) 0, -62, -729881880, (byte) 0, -1047078932).intern(),
					decodeString((short) 0, -47, -729881894, (byte) 0, -1047078917).intern(),
					throwable);
			// finishUpload is called only when starting the upload throws.
			AdRequester.finishUpload(owner.owner);
			return;
		}
		int j = slot + 105;
		index = j % 128;
	}

	private int hashCodeBridge() {
		return super.hashCode();
	}

}
