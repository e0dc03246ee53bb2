package com.dralatec.traceback.integrations.facebook;

import android.text.TextUtils;

import com.facebook.ads.internal.DisplayAdController;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.internal.AdEventHolder;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.internal.ValueOwnerBridge;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base ad listener of the Facebook integration.
 */
abstract class AbstractFacebookAdListener extends AdEventHolder
{
	// State counters that are updated throughout; they never change a result.
	static int callCounter;
	static int stateIndex = 1;

	Map<String, JSONObject> pages;
	
	/**
	 * @param connector
	 *            The connector of the Facebook integration which uses this object.
	 */
	AbstractFacebookAdListener(ValueOwnerBridge connector)
	{
		super(connector);
		pages = new HashMap<String, JSONObject>();
	}
	
	/**
	 * Checks whether the given url starts with one of the known ad prefixes and
	 * is not accepted by {@link #isValidDecodedUrl(String)}.
	 * 
	 * @param url
	 *            The url to check.
	 * @return True if the given url represents a known ad.
	 */
	static boolean isSupportedUrl(String url)
	{
	    if (!TextUtils.isEmpty(url)) {
	        int next = stateIndex + 47;
	        callCounter = next % 128;
	        if ((next % 2 != 0 ? url.startsWith(decryptString('\u090e', 13, 91).intern())
	                : url.startsWith(decryptString('\u090e', 12, 68).intern()))
	                || url.startsWith(decryptString('\uf317', 16, 80).intern())) {
	            if (!isValidDecodedUrl(url)) {
	                int after = callCounter + 71;
	                stateIndex = after % 128;
	                int parity = after % 2;
	                return true;
	            }
	        }
	    }
	    return false;
    }
	
	/**
	 * Adds ad specific data to a copy of the given event data.
	 * 
	 * @param data
	 *            The {@link JSONObject} that corresponds to the given event
	 *            data.
	 * @param type
	 *            The ad type.
	 * @param url
	 *            The full url related to the handled ad.
	 * @return A copy of the given JSONObject plus the additional data.
	 */
	final JSONObject addAdEventData(JSONObject data, Advertising.AdType type, String url)
	{
	    int next = stateIndex + 7;
	    callCounter = next % 128;
	    int parity = next % 2;
        JSONObject result = getAgent().copyJSONObject(data);
	    try {
	        result.put(decryptString('\ua9c1', 11, 0).intern(), url);
	        Integer value;
	        if (type != null) {
                int typeNext = stateIndex + 99;
                callCounter = typeNext % 128;
                int typeParity = typeNext % 2;
                value = type.getValue();
            } else {
                value = null;
                int typeNext = callCounter + 1;
                stateIndex = typeNext % 128;
            }
            result.put(EVENT_KEY_AD_TYPE, value);
            result.put(EVENT_KEY_INTEGRATION, getConnector().getConnectorName());
            result.put(EVENT_KEY_IV, decryptString('\0', 5, 11).intern());
            result.put(EVENT_KEY_SIV, getConnector().getSdkVersion());
        } catch (JSONException e) {
	        LogUtils.LogError(decryptString('\ufa83', 25, 16).intern(), decryptString('\ue510', 27, 41).intern() + e.getLocalizedMessage());
        }
        int last = stateIndex + 35;
	    callCounter = last % 128;
	    int lastParity = last % 2;
	    return result;
    }
	
	/**
	 * Extracts the matching string from a {@link DisplayAdController}. When that
	 * class is not available, a string that matches the pattern is returned as is.
	 * 
	 * @param clicked
	 *            The object to extract the string from.
	 * @return The string if it exists or null.
	 */
	String extractString(Object clicked)
	{
	    String pattern = decryptString('\0', 12, 231).intern();
	    try {
	        if (DisplayAdController.class.isInstance(clicked)) {
	            return getAgent().getFirstString(clicked, pattern);
	        }
	    } catch (NoClassDefFoundError e) {
	        if (String.class.isInstance(clicked)) {
	            String value = (String) clicked;
	            if (Pattern.compile(pattern).matcher(value).matches()) {
	                int next = stateIndex + 91;
	                callCounter = next % 128;
	                int parity = next % 2;
	                int after = callCounter + 7;
	                stateIndex = after % 128;
	                int afterParity = after % 2;
	                return value;
	            }
	        }
	    }
	    return null;
    }
	
	/**
	 * URL-decodes the given url and checks whether it starts with one of two
	 * prefixes that {@link #isSupportedUrl(String)} rejects.
	 * 
	 * @param url
	 *            The url to check.
	 * @return True if the decoded url starts with one of these prefixes.
	 */
	static boolean isValidDecodedUrl(String url)
	{
	    int next = stateIndex + 11;
	    callCounter = next % 128;
	    int parity = next % 2;
        String finalUrl = url;
	    try {
            finalUrl = URLDecoder.decode(url, decryptString('\0', 5, 96).intern());
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(finalUrl)) {
            int check = stateIndex + 85;
            callCounter = check % 128;
            int checkParity = check % 2;
            if (finalUrl.startsWith(decryptString('\0', 58, 101).intern())
                    || finalUrl.startsWith(decryptString('\0', 59, 159).intern())) {
                return true;
            }
        }
        int last = stateIndex + 7;
        callCounter = last % 128;
        if (last % 2 != 0) {
            try {
                ((AbstractFacebookAdListener) null).superHashCode();
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
	}
	
	/**
	 * Searches the declared fields of the given object for a value from which
	 * {@link #extractString(Object)} returns a result.
	 * 
	 * @param client
	 *            The object to check.
	 * @return The extracted string or null.
	 */
	final String findFieldValue(Object client)
	{
        ObjectField fieldWithValue = getAgent().getObjectField(client,
                new OwnerFieldChecker(this), new DeclaredFieldGetter(this),
                Arrays.asList(decryptString('\0', 13, 218).intern()), 4);
	    if (fieldWithValue != null) {
            int next = callCounter + 63;
	        stateIndex = next % 128;
	        if (next % 2 == 0) {
	            String value = extractString(fieldWithValue.getValue());
	            try {
	                ((AbstractFacebookAdListener) null).superHashCode();
	                return value;
	            } catch (Throwable e) {
	                throw e;
	            }
	        }
	        return extractString(fieldWithValue.getValue());
	    }
	    int last = callCounter + 95;
	    stateIndex = last % 128;
	    int parity = last % 2;
	    return null;
	}

	private static String decryptString(char decryptIndex, int length, int decryptSalt) {
	    int index = stateIndex + 35;
	    callCounter = index % 128;
	    int parity = index % 2;
	    char[] chars = new char[length];
        for (int position = 0; position < length; position++) {
            int before = callCounter + 87;
            stateIndex = before % 128;
            int beforeParity = before % 2;
            chars[position] = (char) ((int) (((long) cipherChars[position + decryptSalt]) ^ (cipherKey * ((long) position))) ^ decryptIndex );
            int after = callCounter + 99;
            stateIndex = after % 128;
            int afterParity = after % 2;
        }
	    return new String(chars);
    }

	private int superHashCode() {
	    return super.hashCode();
	}

	private static char[] cipherChars = {};

	private static long cipherKey = 9181044656976259261L;
}
