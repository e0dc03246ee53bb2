/*
 * Static helpers for the tracker: level-gated logging to the Android log, user-agent lookup,
 * lenient conversion of untyped values into maps, strings, JSON, numbers and booleans,
 * order-insensitive JSON comparison, typed SharedPreferences storage, and HTTPS JSON POSTs. The
 * three static logging flags are shared mutable state read by every log method, so changing one
 * affects all callers at once. putPreference and getPreference share an encoding: doubles go in as
 * raw long bits and strings or JSON under five-character prefixes. postJsonString builds on
 * getUserAgent and readStream, and postJsonObject parses its reply.
 */
package com.kochava.android.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for Tracker.
 */
@SuppressWarnings("unused")
final class Utils {

    /**
     * On by default; together with verboseLogging it gates logError and logWarning, so errors and
     * warnings print unless both flags are cleared.
     */
    static boolean errorLogging = true;
    /**
     * Enables the debug, info and verbose levels, and also turns on errors and warnings even when
     * errorLogging is off.
     */
    static boolean verboseLogging = false;

    /**
     * Independent of the other two flags; it alone gates every Flagged variant and is off by
     * default.
     */
    static boolean debugLogging = false;

    /**
     * Logs under the tag prefix plus "/" plus section, with message "method: text", appending the
     * full stack trace only when trace is non-null.
     */
    static void logError(String section, String method,
                         String text,
                         Throwable trace) {

        if ((verboseLogging || errorLogging)) {
            String outText = "";
            if (trace != null) {
                outText = ": StackTrace: " + android.util.Log.getStackTraceString(trace);
            }
            android.util.Log.e("KochavaTracker/" + section,
                    method + ": " + text + outText);
        }
    }

    /**
     * Same format as logError but gated only by debugLogging, so it stays silent with verbose or
     * error logging on.
     */
    static void logFlaggedError(String section, String method,
                              String text,
                              Throwable trace) {

        if (debugLogging) {
            String outText = "";
            if (trace != null) {
                outText = ": StackTrace: " + android.util.Log.getStackTraceString(trace);
            }
            android.util.Log.e("KochavaTracker/" + section,
                    method + ": " + text + outText);
        }
    }

    /**
     * Same gate as logError (verbose or error flag), written at warning level.
     */
    static void logWarning(String section, String method,
                           String text,
                           Throwable trace) {
        if ((verboseLogging || errorLogging)) {
            String outText = "";
            if (trace != null) {
                outText = ": StackTrace: " + android.util.Log.getStackTraceString(trace);
            }
            android.util.Log.w("KochavaTracker/" + section,
                    method + ": " + text + outText);
        }
    }

    static void logFlaggedWarning(String section, String method,
                                String text,
                                Throwable trace) {

        if (debugLogging) {
            String outText = "";
            if (trace != null) {
                outText = ": StackTrace: " + android.util.Log.getStackTraceString(trace);
            }
            android.util.Log.w("KochavaTracker/" + section,
                    method + ": " + text + outText);
        }
    }

    /**
     * Debug level needs verboseLogging; errorLogging alone does not enable it, and no throwable is
     * accepted.
     */
    static void logDebug(String section, String method,
                         String text) {
        if (verboseLogging) {
            android.util.Log.d("KochavaTracker/" +
                    section, method + ": " + text);
        }
    }

    /**
     * Gated only by debugLogging, like every Flagged variant.
     */
    static void logFlaggedDebug(String section, String method,
                              String text) {
        if (debugLogging) {
            android.util.Log.d("KochavaTracker/" + section, method + ": " + text);
        }
    }

    static void logInfo(String section, String method,
                        String text) {
        if (verboseLogging) {
            android.util.Log.i("KochavaTracker/"+
                    section, method + ": " + text);
        }
    }

    static void logFlaggedInfo(String section,
                             String method,
                             String text) {

        if (debugLogging) {
            android.util.Log.i("KochavaTracker/" + section, method + ": " + text);
        }
    }

    static void logVerbose(String section, String method,
                           String text) {
        if (verboseLogging) {
            android.util.Log.v("KochavaTracker/" + section,
                    method + ": " + text);
        }
    }

    static void logFlaggedVerbose(String section,
                                String method, String text) {
        if (debugLogging) {
            android.util.Log.v("KochavaTracker/" + section,
                    method + ": " + text);
        }
    }

    //
    // Device Context
    //

    /**
     * Returns the user agent string.
     *
     * @return Returns {@link String} which is the user agent string if it can be derived, else an empty string.
     */
    static String getUserAgent(final Context context) {
        // Starting from null lets any failure below fall through to the empty-string fallback.
        String output = null;

        try {
            // The JVM property is tried first; the WebView default is used only when the property
            // is missing or empty and the API level is 17 or higher, where
            // WebSettings.getDefaultUserAgent exists.
            output = System.getProperty("http.agent");
            if ((output == null || output.isEmpty())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                output = WebSettings.getDefaultUserAgent(context);
            }
        } catch (final Exception ex) {
            // On an exception output keeps whatever was assigned before it, either the property
            // value or null.
            logFlaggedWarning("Utils", "GetUserAgent",
                    " Failed. Cause: ", ex);
        }

        // Only null is replaced; an empty property on an older API level is returned as is without
        // this warning.
        if (output == null) {
            logFlaggedWarning("Utils", "GetUserAgent",
                    " Returning Empty String: ", null);
            output = "";
        }

        return output;
    }

    //
    // Object Casting
    //

    static Map<String, String> asStringMap(final Object arg) {
        // Entries are copied through a checked view, so a non-String key or value throws
        // ClassCastException, which is caught and yields null rather than a partly filled map.
        if (arg instanceof Map) {
            try {
                Map<String, String> map = new HashMap<>();
                //noinspection unchecked
                Collections.checkedMap(map, String.class, String.class)
                        .putAll((Map<String, String>) arg);
                return map;
            } catch (Exception ignore) {
                return null;
            }
        }

        return null;
    }

    static String asString(final Object arg) {
        // Numbers and booleans are not converted: an Integer 5 returns null; JSON values are
        // rendered with toString.
        if (arg instanceof String) {
            return (String) arg;
        }
        if (arg instanceof JSONObject) {
            return arg.toString();
        }
        if (arg instanceof JSONArray) {
            return arg.toString();
        }

        return null;
    }

    static Integer asInteger(final Object arg) {
        // Any Number is truncated by intValue, so 3.9 gives 3; the String branch parses strictly,
        // so "4.2" or " 42" fall through to null.
        if (arg instanceof Number) {
            return ((Number) arg).intValue();
        }
        if (arg instanceof String) {
            try {
                return Integer.parseInt((String) arg);
            } catch (final NumberFormatException ignore) {}
        }

        return null;
    }

    static boolean isValidEmail(final String email) {
        final Pattern pattern = Pattern.compile(
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$",
                Pattern.CASE_INSENSITIVE);
        final Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    static JSONArray asJsonArray(final Object arg) {
        // An existing JSONArray is returned as the same instance; only a String is parsed, and
        // malformed text gives null.
        if (arg instanceof JSONArray) {
            return (JSONArray) arg;
        }
        if (arg instanceof String) {
            try {
                return new JSONArray((String) arg);
            } catch (final JSONException ignore) {
                return null;
            }
        }

        return null;
    }

    static JSONObject asJsonObject(final Object arg) {
        // An existing JSONObject is returned as the same instance; a String is parsed and
        // malformed text gives null.
        if (arg instanceof JSONObject) {
            return (JSONObject) arg;
        }
        if (arg instanceof String) {
            try {
                return new JSONObject((String) arg);
            } catch (final JSONException ignore) {
                return null;
            }
        }

        return null;
    }

    static String asString(final Object arg,
                           final String defaultValue) {
        // The default is used whenever asString yields null, including for numbers and booleans.
        final String str = asString(arg);
        if (str != null) {
            return str;
        }
        return defaultValue;
    }

    static int asIntOr(final Object arg, int defaultValue) {
        // Falls back when asInteger fails, e.g. asIntOr("abc", 7) returns 7 while asIntOr(2.8, 7)
        // returns 2.
        final Integer asInt = Utils.asInteger(arg);
        if (asInt != null) {
            return asInt;
        }
        return defaultValue;
    }

    static boolean asBooleanOr(final Object arg,
                               boolean defaultValue) {
        final Boolean bool = asBoolean(arg);
        if (bool != null) {
            return bool;
        }
        return defaultValue;
    }

    static Boolean asBoolean(final Object arg) {
        // Strings match only "true" or "false" ignoring case, so "1", "yes" or an Integer 1 give
        // null.
        if (arg instanceof Boolean) {
            return (Boolean) arg;
        }
        if (arg instanceof String) {
            String str = (String) arg;
            if ("true".equalsIgnoreCase(str)) {
                return true;
            }
            if ("false".equalsIgnoreCase(str)) {
                return false;
            }
        }

        return null;
    }

    static double clampDouble(double min, double max, double value) {
        // The lower bound is tested first, so callers must pass min not greater than max; a NaN
        // value passes both tests and is returned unchanged.
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    static int clampInt(int min, int max, int value) {
        // Same order as clampDouble: with min 0 and max 10, -3 gives 0, 12 gives 10 and 5 stays 5.
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    static boolean containsPoint(Constants.DataPoint[] array,
                                 Constants.DataPoint search) {
        // A null array or search point yields false, and null elements are skipped.
        if (array == null || search == null) {
            return false;
        }
        for (Constants.DataPoint curr : array) {
            if (curr == null) {
                continue;
            }
            // Compared by reference, so a distinct but equal instance does not count as present.
            if (curr == search) {
                return true;
            }
        }
        return false;
    }

    static boolean containsString(String[] array,
                                  String search) {
        if (array == null || search == null) {
            return false;
        }
        for (String curr : array) {
            if (curr == null) {
                continue;
            }
            // Case-sensitive equals; null array, search or elements behave as in containsPoint.
            if (curr.equals(search)) {
                return true;
            }
        }
        return false;
    }

    static String[] toStringArray(JSONArray arg) {
        if (arg == null) {
            return null;
        }

        String[] out = new String[arg.length()];

        for (int i = 0; i < arg.length(); ++i) {
            // Output keeps the input length; an element that is neither a string nor JSON, such as
            // a number, leaves a null slot.
            out[i] = Utils.asString(arg.opt(i));
        }

        return out;
    }

    static Constants.DataPoint[] toDataPoints(JSONArray arg,
                                              boolean childHits) {
        if (arg == null) {
            return null;
        }

        List<Constants.DataPoint> out = new ArrayList<>();

        for (int i = 0; i < arg.length(); ++i) {
            // Each element may expand to zero or more points through DataPoint.fromString, so the
            // result length can differ from the input; childHits is passed through unchanged.
            out.addAll(Constants.DataPoint.fromString(Utils.asString(arg.opt(i)), childHits));
        }

        return out.toArray(new Constants.DataPoint[out.size()]);
    }

    static JSONObject mapToJsonObject(Map<String, String> map) {
		if( map == null ) {
			return null;
		}

        try {
            JSONObject jsonObject = new JSONObject();

            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                // Null keys are dropped; a null value makes JSONObject.put remove the key, so it
                // is absent from the result.
                if (key == null) {
                    continue;
                }

                String value = entry.getValue();
                jsonObject.put(key, value);
            }

            return jsonObject;
        }
        catch (JSONException je) {
            // A JSONException is logged and the whole conversion returns null.
            logFlaggedWarning("Utils", "convertMapToJsonObject", "", je);
        }

		return null;
    }

    static boolean jsonValuesEqual(Object leftValue, Object rightValue) {
    	// A null on either side is unequal, so two nulls do not match.
    	if( leftValue == null || rightValue == null ) {
    		return false;
		}

    	// Both sides must have the exact same class: Integer 1 against Long 1, or Integer 1
    	// against Double 1.0, is unequal, and unlisted classes such as JSONObject.NULL always
    	// compare false.
    	if( leftValue.getClass().equals(Boolean.class) && rightValue.getClass().equals(Boolean.class) ) {
            return leftValue.equals(rightValue);
        }
    	else if( leftValue.getClass().equals(Integer.class) && rightValue.getClass().equals(Integer.class) ) {
            return leftValue.equals(rightValue);
        }
    	else if( leftValue.getClass().equals(Double.class) && rightValue.getClass().equals(Double.class) ) {
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
            return Double.compare((Double) leftValue, (Double) rightValue) == 0;
        }
    	else if( leftValue.getClass().equals(String.class) && rightValue.getClass().equals(String.class) ) {
            return leftValue.equals(rightValue);
        }
		else if( leftValue.getClass().equals(JSONObject.class) && rightValue.getClass().equals(JSONObject.class) ) {
			return jsonObjectsEqual((JSONObject) leftValue, (JSONObject) rightValue);
		}
		else if( leftValue.getClass().equals(JSONArray.class) && rightValue.getClass().equals(JSONArray.class)) {
			return jsonArraysEqual((JSONArray) leftValue, (JSONArray) rightValue);
		}

		return false;
	}

    static boolean jsonObjectsEqual(JSONObject leftObject, JSONObject rightObject) {
		if( leftObject == null || rightObject == null ) {
			return false;
		}

		// With lengths equal, every left key must have an equal value on the right; a missing
		// right key gives null and fails, so the key sets must match exactly.
		if( leftObject.length() != rightObject.length() ) {
			return false;
		}

		// Two empty objects are equal and skip iteration.
		if( leftObject.length() == 0 ) {
			return true;
		}

        for (Iterator<String> iterator = leftObject.keys(); iterator.hasNext();) {
            String key = iterator.next();

			Object leftValue = leftObject.opt(key);
			Object rightValue = rightObject.opt(key);

            if (!jsonValuesEqual(leftValue, rightValue)) {
				return false;
			}
		}

		return true;
	}

	static boolean jsonArraysEqual(JSONArray leftArray, JSONArray rightArray) {
		if( leftArray == null || rightArray == null ) {
			return false;
		}

		if( leftArray.length() != rightArray.length() ) {
			return false;
		}

		if( leftArray.length() == 0 ) {
			return true;
		}

		// Arrays compare as unordered multisets: each left element claims the first unclaimed
		// equal right element, so [1,1,2] against [2,1,1] matches while [1,1] against [1,2] fails
		// on the second 1. Cost is quadratic in length.
		boolean[] rightArrayMatched = new boolean[leftArray.length()];
		for (int i = 0; i < leftArray.length(); i++) {
			Object leftValue = leftArray.opt(i);

			boolean matchFound = false;
			for (int j = 0; j < rightArray.length(); j++) {
				if (!rightArrayMatched[j]) {
					Object rightValue = rightArray.opt(j);

					if (jsonValuesEqual(leftValue, rightValue)) {
						rightArrayMatched[j] = true;
						matchFound = true;
						break;
					}
				}
			}

			if (!matchFound) {
				return false;
			}
		}

		return true;
	}

    static boolean putPreference(SharedPreferences prefs,
                                 String key, Object value) {
        // value must be non-null because getClass is called; each supported type writes in its own
        // editor with apply, which persists asynchronously.
        if (Boolean.class.equals(value.getClass())) {
            prefs.edit().putBoolean(key, (Boolean) value).apply();
            return true;
        }
        if (Integer.class.equals(value.getClass())) {
            prefs.edit().putInt(key, (Integer) value).apply();
            return true;
        }
        if (Double.class.equals(value.getClass())) {
            // Doubles are stored as raw long bits so they round-trip exactly; getPreference
            // therefore decodes every stored Long as a double.
            prefs.edit().putLong(key, Double.doubleToRawLongBits((Double) value)).apply();
            return true;
        }
        if (String.class.equals(value.getClass())) {
            // The prefix lets getPreference tell plain strings from JSON text stored as strings.
            prefs.edit().putString(key, "STR::" + value).apply();
            return true;
        }
        if (JSONObject.class.equals(value.getClass())) {
            prefs.edit().putString(key, "JSO::" + value.toString()).apply();
            return true;
        }
        if (JSONArray.class.equals(value.getClass())) {
            prefs.edit().putString(key, "JSA::" + value.toString()).apply();
            return true;
        }
        // Unsupported types such as Long or Float are not written and return false.
        return false;
    }

    static Object getPreference(SharedPreferences prefs, String key) {
        try {
            // Returns null on exception.
            Object value = prefs.getAll().get(key);

            // Value not set.
            if (value == null) {
                return null;
            }

            // Booleans and Integers come back unchanged; a string without a known prefix, or any
            // other stored type, falls through to null.
            Class<?> valueClass = value.getClass();
            if (Boolean.class.equals(valueClass)) {
                return value;
            }
            else if (Integer.class.equals(valueClass)) {
                return value;
            }
            else if (Long.class.equals(valueClass)) {
                return Double.longBitsToDouble((Long) value);
            }
            else if (String.class.equals(valueClass)) {
                String valueStr = (String) value;
                if (valueStr.startsWith("STR::")) {
                    // All three prefixes are five characters, hence substring(5).
                    return valueStr.substring(5);
                }
                if (valueStr.startsWith("JSO::")) {
                    return new JSONObject(valueStr.substring(5));
                }
                if (valueStr.startsWith("JSA::")) {
                    return new JSONArray(valueStr.substring(5));
                }
            }
        } catch (Exception e) {
            // Malformed stored JSON or a failing read lands here and returns null after logging.
            logFlaggedWarning("Utils", "get", " Failed. Cause: " + key, e);
        }
        return null;
    }

    //
    // Network Requests.
    //

    // Falls back to the default control host when no host is given.
    static String buildUrl(final String host,
                           final String path,
                           final boolean secure) {
        String hostname = host == null || host.trim().isEmpty()
                ? "control.kochava.com" : host;
        return (secure ? "https://" : "http://") + hostname + path;
    }

    static String postJsonString(final Context context,
                                 final String urlStr,
                                 final String payload)
            throws IOException {
        logFlaggedDebug("Utils","postJsonPayloadString", " Send: " +
                urlStr + " Payload: " + payload);

        URL url = new URL(urlStr);
        // The cast requires an https URL, so a URL built with secure false fails here with a
        // ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection)
                url.openConnection();

        // The header is set only when a user agent was found, since getUserAgent returns an empty
        // string otherwise.
        String userAgent = Utils.getUserAgent(context);
        if (!userAgent.isEmpty()) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        connection.setRequestProperty("Content-Type",
                "application/json; charset=UTF-8");
        connection.setRequestMethod("POST");
        // Connect and read timeouts are 30 seconds each.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        connection.connect();

        try {
            // Post the data.
            OutputStreamWriter wr = new OutputStreamWriter(
                    connection.getOutputStream());
            wr.write(payload);
            wr.close();

            // getInputStream throws IOException for error responses, so callers see failures as
            // exceptions rather than a returned body.
            String result = readStream(connection.getInputStream());

            logFlaggedDebug("Utils", "postJsonPayloadString",
                    " Result: " + result);

            return result;
        } finally {
            // Releases the socket on every outcome, a failed write or a non-2xx answer too.
            connection.disconnect();
        }
    }

    static JSONObject postJsonObject(final Context context,
                                     final String urlStr,
                                     final String payload)
            throws IOException, JSONException {
        // The response body must be a JSON object; an empty or non-JSON body throws JSONException.
        return new JSONObject(postJsonString(context, urlStr, payload));
    }

    static String readStream(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(
                new InputStreamReader(inputStream));

        StringBuilder result = new StringBuilder();
        String nextLine;

        try {
            // Lines are joined without separators, so newlines in the body are dropped.
            while ((nextLine = in.readLine()) != null) {
                result.append(nextLine);
            }
        } finally {
            // The reader is closed even when reading throws, which also closes the underlying
            // stream.
            in.close();
        }
        return result.toString();
    }

    static Constants.DataPoint[] getUniquePoints(Constants.Event event,
                                                 Constants.DataPoint[] primaryResultsSent,
                                                 Constants.DataPoint[] primaryResultsNotPersisted,
                                                 Constants.DataPoint[] whitelistResults) {
        // Setup payload params.
        List<Constants.DataPoint> collectQueue = new ArrayList<>();

        // Primary data points not sent and not persisted.
        for (Constants.DataPoint point : event.payload.primary) {
            // event.payload.primary and whitelistResults must be non-null since both are iterated
            // directly; primary points come first in the result.
            if (point == null) {
                continue;
            }
            if (!(Utils.containsPoint(primaryResultsSent, point))
                    && !(Utils.containsPoint(primaryResultsNotPersisted, point))) {
                collectQueue.add(point);
            }
        }

        // Whitelisted data points not sent and not persisted.
        for (Constants.DataPoint point : whitelistResults) {
            if (point == null) {
                continue;
            }
            // A whitelist result is added only if the event allows it, it was not already sent or
            // left unpersisted, and it is not a primary point, which would otherwise be queued
            // twice.
            if (Utils.containsPoint(event.payload.whitelistable, point)
                    && !(Utils.containsPoint(primaryResultsSent, point))
                    && !(Utils.containsPoint(primaryResultsNotPersisted, point))
                    && !(Utils.containsPoint(event.payload.primary, point))) {
                collectQueue.add(point);
            }
        }

        return collectQueue.toArray(new
                Constants.DataPoint[collectQueue.size()]);
    }
}
