/*
 * Routes JavaScript console output from a JsWebView into the library's debug log. Both
 * onConsoleMessage overloads funnel into logMessage, which builds one line from level, message,
 * line number and source. Each overload then still hands the message to the WebChromeClient
 * default. The fixed pieces of that line come from decodeString, which builds a string from a
 * shared character table, a start position, a key and a length.
 */
package com.dralatec.traceback.internal;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.dralatec.traceback.LogUtils;

final class ConsoleLogger extends WebChromeClient {
    private JsWebView webView;
	private static int counter;
	private static int seed = 1;

	private static char[] keyChars = {};
	private static long keySeed = -3137232572092162912L;

	/**
	 * Keeps the web view this client was created for; no method of this class reads it.
	 */
	ConsoleLogger(JsWebView webView) {
		super();
		this.webView = webView;
	}

	private static void logMessage(String level, String source, int lineNumber,
			String message) {
		LogUtils.LogDebug(decodeString(1, (char) 43426, 18).intern(), level + message
				+ decodeString(19, '\000', 1).intern() + lineNumber
				+ decodeString(20, '\000', 1).intern() + source);
		int i = seed + 39;
		counter = i % 128;
		if (i % 2 != 0) {
			((ConsoleLogger) null).hashCodeBridge();
		}
	}

	@Override
	public final boolean onConsoleMessage(ConsoleMessage message) {
		// The level enum is turned into text by appending a decoded separator, so the level comes
		// before the message text in the logged line.
		logMessage(
				message.messageLevel() + decodeString(0, '\000', 1).intern(),
				message.sourceId(), message.lineNumber(), message.message());
		// Returning the superclass result leaves the platform's own handled or not-handled answer
		// unchanged.
		boolean result = super.onConsoleMessage(message);
		int i = seed + 111;
		counter = i % 128;
		return result;
	}

	private static String decodeString(int start, char key, int count)
    {
        char[] src; 
        int j;
		int l = seed + 119;
		counter = l % 128;
		if (l % 2 != 0) {
			src = new char[count];
			j = 1;
		}
		else {
			src = new char[count];
			j = 0;
		}
        while (j < count)
        {
			int l1 = counter + 19;
			seed = l1 % 128;
			if (l1 % 2 != 0) {
				src[j] = (char) (keyChars[start + j] ^ (j * keySeed) ^ key);
				j++;
			}
			else {
				src[j] = (char) ((keyChars[start - j] + (j ^ keySeed)) * key);
				j += 8;
			}
        	int k = seed + 67;
			counter = k % 128;
        }
		String result = new String(src);
		int j1 = counter + 49;
		seed = j1 % 128;
		if (j1 % 2 == 0) {
			((ConsoleLogger) null).hashCodeBridge();
		}
		return result;
    }

	@Override
	public final void onConsoleMessage(String message, int lineNumber,
			String sourceID) {
		int i = seed + 11;
		counter = i % 128;
		// This older overload carries no level, so an empty prefix is passed and the logged line
		// starts with the message itself.
		logMessage("", sourceID, lineNumber, message);
		super.onConsoleMessage(message, lineNumber, sourceID);
		int j = counter + 41;
		seed = j % 128;
		if (j % 2 == 0) {
			int length = ((Object[]) null).length;
		}
	}

	private int hashCodeBridge() {
		return super.hashCode();
	}

}
