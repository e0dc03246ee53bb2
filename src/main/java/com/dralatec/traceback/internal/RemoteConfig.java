package com.dralatec.traceback.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-backed configuration model used to drive behavior defaults and overrides.
 */
public final class RemoteConfig {
	static int guardSeed;
	/** Parsed configuration JSON. */
	JSONObject config;
	static int guardCounter = 1;
	private final List<String> lookupKeys;
	private final int defaultLimit;
	private final List<String> extraKeys;
	private static char[] charTable = {};
	private final int defaultCount;
	private static long xorKey = -39039772019649952L;

	/**
	 * Constructs a config instance with default values.
	 */
	public RemoteConfig() {
		this.defaultCount = 2;
		this.lookupKeys = Arrays.asList(decodeString(0, '\0', 20).intern(), decodeString(20, '\0', 15).intern(), "");
		this.extraKeys = new ArrayList();
		this.defaultLimit = 7;
		this.config = new JSONObject();
	}

	/**
	 * Loads config from the value registry, passing {@code runnable} on to the fetch callback.
	 */
	final void loadConfig(ValueRegistry valueRegistry, Runnable runnable) {
		String fetchValue = valueRegistry.fetchValue(decodeString(35, '\u0a25', 9).intern(), decodeString(44, '\u4063', 3).intern(), new ConfigValueListener(this, runnable));
		if (!((android.text.TextUtils.isEmpty(fetchValue)))) {
			try {
				this.config = new JSONObject(fetchValue);
				return;
			} catch (JSONException unused) {
			}
		}
		int i = guardCounter + 17;
		guardSeed = i % 128;
		if (i % 2 != 0) {
			// throws ArithmeticException
			int i1 = 2 / 0;
		}
	}

	/**
	 * Returns a string list from the config, or an empty list if none is defined.
	 */
	public final List<String> getEntries() {
		List<String> list = JsonUtils.optStringList(this.config, decodeString(64, '\u3edf', 3).intern(), new ArrayList());
		int i = guardSeed + 89;
		guardCounter = i % 128;
		if (i % 2 == 0) {
			// throws ArithmeticException
			int i1 = 24 / 0;
		}
		return list;
	}

	/**
	 * Returns the configured extra keys, defaulting to an empty list.
	 */
	final List<String> getExtraKeys() {
		JSONObject jSONObject;
		String decodeString;
		int i = guardSeed + 3;
		guardCounter = i % 128;
		if (i % 2 != 0) {
			jSONObject = this.config;
			decodeString = decodeString(54, '\0', 3);
		} else {
			jSONObject = this.config;
			decodeString = decodeString(108, '\0', 5);
		}
		return JsonUtils.optStringList(jSONObject, decodeString.intern(), this.extraKeys);
	}

	/**
	 * Returns the configured lookup keys, defaulting to the built-in ones.
	 */
	final List<String> getLookupKeys() {
		int i = guardSeed + 69;
		guardCounter = i % 128;
		List<String> list = JsonUtils.optStringList(this.config, decodeString(47, '\u57f3', 3).intern(), this.lookupKeys);
		int i2 = guardCounter + 69;
		guardSeed = i2 % 128;
		return list;
	}

	/**
	 * Returns the configured count, defaulting to 2.
	 */
	final int getCount() {
		int i = guardSeed + 83;
		guardCounter = i % 128;
		int optInt = this.config.optInt(decodeString(57, '\u9638', 4).intern(), 2);
		int i2 = guardSeed + 53;
		guardCounter = i2 % 128;
		if (i2 % 2 == 0) {
			// throws NullPointerException
			int length = ((Object[]) null).length;
		}
		return optInt;
	}

	/**
	 * Returns another string list from the config, or an empty list if none is defined.
	 */
	public final List<String> getOverrides() {
		List<String> list = JsonUtils.optStringList(this.config, decodeString(61, '\0', 3).intern(), new ArrayList());
		int i = guardSeed + 39;
		guardCounter = i % 128;
		if (i % 2 == 0) {
			// throws ArithmeticException
			int i2 = 3 / 0;
		}
		return list;
	}

	final int getLimit() {
		String key;
		JSONObject jSONObject;
		int i;
		int i1 = guardCounter + 1;
		guardSeed = i1 % 128;
		if (i1 % 2 == 0) {
			jSONObject = this.config;
			key = decodeString(50, '\0', 4).intern();
			i = 7;
		} else {
			jSONObject = this.config;
			key = decodeString(20, '\0', 4).intern();
			i = 83;
		}
		int optInt2 = jSONObject.optInt(key, i);
		int i3 = guardCounter + 91;
		guardSeed = i3 % 128;
		return optInt2;
	}

	/**
	 * Returns a nested config object, or an empty object if not present.
	 */
	public final JSONObject getSettings() {
		int i = guardCounter + 69;
		guardSeed = i % 128;
		JSONObject optJSONObject = this.config.optJSONObject(decodeString(67, '\uf7c1', 6).intern());
		if (!(optJSONObject != null)) {
			optJSONObject = new JSONObject();
		}
		int i2 = guardCounter + 97;
		guardSeed = i2 % 128;
		return optJSONObject;
	}

	/**
	 * Replaces the config with the given JSON when it is non-empty and valid.
	 */
	static void setConfigJson(RemoteConfig remoteConfig, String json) {
		int i = guardSeed + 55;
		guardCounter = i % 128;
		if (!TextUtils.isEmpty(json)) {
			try {
				remoteConfig.config = new JSONObject(json);
				return;
			} catch (JSONException e) {
			}
		}
		int i2 = guardCounter + 15;
		guardSeed = i2 % 128;
		if (i2 % 2 != 0) {
			// throws NullPointerException
			int length = ((Object[]) null).length;
		}
	}

	private static String decodeString(int i, char c, int i2) {
		int i3 = guardCounter + 125;
		guardSeed = i3 % 128;
		char[] cArr = new char[i2];
		int i4 = 0;
		while ((i4 < i2 ? ',' : '<') != '<') {
			int i5 = guardCounter + 11;
			guardSeed = i5 % 128;
			if ((i5 % 2 != 0 ? 'X' : ' ') == 'X') {
				cArr[i4] = (char) (int) ((charTable[i * i4] + (i4 & xorKey)) * c);
				i4 += 94;
			} else {
				cArr[i4] = (char) (int) ((charTable[i + i4] ^ (xorKey * i4)) ^ c);
				i4++;
			}
		}
		String str = new String(cArr);
		int i6 = guardCounter + 37;
		guardSeed = i6 % 128;
		return str;
	}
}
