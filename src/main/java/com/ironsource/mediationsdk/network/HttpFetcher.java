/*
 * Performs a blocking HTTP GET and returns the response body as one string, or null. A 400 status
 * is reported through the optional error callback. Empty bodies and exceptions raised while
 * connecting or reading also give null.
 */
package com.ironsource.mediationsdk.network;

import android.text.TextUtils;

import com.ironsource.mediationsdk.MediationCallbacks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

	public static String fetch(final String url) throws Exception {
		return fetch(url, null);
	}

	public static String fetch(final String url, final MediationCallbacks.ErrorCallback errorCallback) throws Exception {
		HttpURLConnection connection = null;
		BufferedReader responseReader = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both the read and connect limits are 15000 ms, which is 15 seconds each.
			connection.setReadTimeout(15000);
			connection.setConnectTimeout(15000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();
			final int responseCode = connection.getResponseCode();
			// Only status 400 takes this path; every other status, including other error codes,
			// goes on to read the input stream.
			if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				if (errorCallback != null) {
					errorCallback.onError("Bad Request - 400");
				}
				return null;
			} else {
				responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				final StringBuilder stringBuilder = new StringBuilder();
				String line;
				while ((line = responseReader.readLine()) != null) {
					// readLine drops line terminators, so a two-line body "a\nb" comes back as
					// "ab".
					stringBuilder.append(line);
				}
				final String response = stringBuilder.toString();
				// TextUtils.isEmpty treats "" as empty, so an empty body returns null rather than
				// an empty string.
				if (TextUtils.isEmpty(response)) {
					return null;
				}
				return response;
			}
		} catch (final Exception ignored) {
			// Every exception from the try block is swallowed here. The declared throws can only
			// come from close in the finally block.
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (responseReader != null) {
				responseReader.close();
			}
		}
	}
}
