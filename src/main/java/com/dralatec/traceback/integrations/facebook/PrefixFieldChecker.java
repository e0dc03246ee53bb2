/*
 * Checks reflected fields: it accepts a String field whose non-null value starts with a seven-char
 * decoded prefix. The private urlDecode turns int pairs into text by running each pair through
 * BlowfishBlock with a clone of this class's key schedule.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

/**
 * <p/>
 * Accepts non-null String fields whose value starts with an encoded prefix.
 */
final class PrefixFieldChecker implements ObjectFieldChecker {
	private static int controlSeed;
	private static int controlState = 1;
	private static int[] keySchedule = {};
	@SuppressWarnings("UnusedDeclaration")
	private InterstitialAdIntegration owner;

	PrefixFieldChecker(InterstitialAdIntegration owner) {
		this.owner = owner;
	}

	@SuppressWarnings("MagicNumber")
	private static String urlDecode(int[] data, int limit) {
		char[] TEMP = new char[4];
		char[] result = new char[data.length << 1];

		// Working on a clone keeps the shared static schedule untouched while decryptBlock
		// reverses and restores its key array.
		int[] ki = keySchedule.clone();

		int seed = controlState + 97;
		controlSeed = seed % 128;

		// Each pair of ints becomes one four-char block, so data must have an even length. For
		// example, two ints give four chars.
		for (int i = 0; i < data.length; i += 2) {
			seed = controlState + 31;
			controlSeed = seed % 128;
			TEMP[0] = (char) (data[i] >> 16);
			TEMP[1] = (char) data[i];
			TEMP[2] = (char) (data[i + 1] >> 16);
			TEMP[3] = (char) data[i + 1];
			BlowfishBlock.decryptBlock(TEMP, ki, false);
			int di = i << 1;
			result[di] = TEMP[0];
			result[di + 1] = TEMP[1];
			result[di + 2] = TEMP[2];
			result[di + 3] = TEMP[3];
		}

		// Only the first limit chars are kept, so limit must not exceed twice the length of data.
		return new String(result, 0, limit);
	}

	@Override
	public boolean check(ObjectField field) {
		int seed = controlSeed + 123;
		controlState = seed % 128;
		if (seed % 2 == 0) {
			boolean isString = field.getField().getType().equals(String.class);
			// Reading the length of a null array throws here.
			int length = ((Object[]) null).length;
			if (!isString) {
				return false;
			}
		} else {
			// Only fields declared exactly as String go on to the value test. All other types
			// return false at once.
			if (!field.getField().getType().equals(String.class)) {
				return false;
			}
		}

		// A null value is rejected before the cast and the prefix test. A non-null value that
		// lacks the prefix also ends in false.
		if (field.getValue() != null) {
			seed = controlState + 59;
			controlSeed = seed % 128;
			if (((String) field.getValue()).startsWith(urlDecode(new int[]{},
					7).intern())) {
				seed = controlSeed + 117;
				controlState = seed % 128;
				seed = controlSeed + 19;
				controlState = seed % 128;
				return true;
			}
		}

		return false;
	}
}
