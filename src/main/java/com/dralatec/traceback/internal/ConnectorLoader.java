/*
 * Loads a connector class by name through reflection, builds it with the context and the owner's
 * agent, and hands it to a setup task on the main thread. A missing class is only logged at debug
 * level. Any other failure stores the root cause's text in the owner's string settings under
 * agentKey and is reported through ErrorReporter.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.util.List;

final class ConnectorLoader extends SafeRunnable {
	final String className;
	final Context context;
	final ConnectorManager owner;
	final List pending;
	final String agentKey;
	/**
	 * Subtracted from every shifted character in decodeString.
	 */
	private static final int BASE_SHIFT = 123;
	
	ConnectorLoader(ConnectorManager owner, String className, Context context, String agentKey, List pending) {
		this.owner = owner;
		this.className = className;
		this.context = context;
		this.agentKey = agentKey;
		this.pending = pending;
	}
	
	/**
	 * Decodes an obfuscated string by shifting its characters, rotating them
	 * and optionally reversing their order.
	 */
	private static String decodeString(int length, int rotate, int shift, boolean reverse, String encoded) {
		// Each of the first length characters gets shift added and BASE_SHIFT subtracted, wrapping
		// within char range; then the result is rotated left by rotate places and, if reverse is
		// set, reversed. Rotation example with length 5 and rotate 2: "abcde" becomes "cdeab". The
		// input must hold at least length characters.
		char[] source = encoded != null ? encoded.toCharArray() : null;
		char[] decoded = new char[length];
		for (int index = 0; index < length; index++) {
			decoded[index] = (char) (source[index] + shift);
			decoded[index] -= BASE_SHIFT;
		}

		if (rotate > 0) {
			char[] copy = new char[length];
			System.arraycopy(decoded, 0, copy, 0, length);
			int rest = length - rotate;
			System.arraycopy(copy, 0, decoded, rest, rotate);
			System.arraycopy(copy, rotate, decoded, 0, rest);
		}

		if (reverse) {
			char[] reversed = new char[length];
			for (int index = 0; index < length; index++) {
				reversed[index] = decoded[length - index - 1];
			}
			decoded = reversed;
		}

		return new String(decoded);
	}
	
	@Override
	public final void safeRun() {
		LogUtils.LogDebug(decodeString(23, 14, 215, false, "").intern(),
				decodeString(23, 8, 222, false, "").intern() + this.className);
		try {
			// The class needs a public constructor taking (Context, IAgent); a missing constructor
			// or an exception it throws ends in the Throwable branch.
			IConnector connector = (IConnector) Class.forName(this.className)
					.getConstructor(Context.class, IAgent.class)
					.newInstance(this.context, ConnectorManager.agentOf(this.owner));
			// Setup runs on the main thread, while this loader may run elsewhere.
			BackgroundExecutor.runOnMainThread(new ConnectorSetupTask(this, connector));
		} catch (ClassNotFoundException e) {
			LogUtils.LogDebug(decodeString(23, 14, 215, false, "").intern(),
					decodeString(10, 4, 220, true, "").intern() + this.className
					+ decodeString(10, 2, 217, false, "").intern());
		} catch (Throwable e) {
			// The stored text lets later code see why this agent's connector failed.
			ConnectorManager.stringSettingsOf(this.owner).put(this.agentKey, ErrorReporter.rootCause(e).toString());
			ErrorReporter.logWithLine(decodeString(23, 14, 215, false, "").intern(),
					decodeString(25, 10, 220, true, "").intern() + this.className, e, true, true);
		}
	}

}
