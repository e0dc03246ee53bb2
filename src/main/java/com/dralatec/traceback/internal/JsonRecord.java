package com.dralatec.traceback.internal;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRecord implements Comparable {

	private SessionEvent source;

	public JsonRecord(SessionEvent s) {
		source = s;
	}

	public final synchronized void persist(int checksum) {
		if (source.getData() != null) {
			JsonUtils.persist(source.getData(), checksum);
		}
	}


	public final String getLabel() {
		return this.getJson().optString(decode("", 3, (byte) 64).intern(), null);
	}

	public final String getText() {
		return this.getJson().optString(decode("", 4, (byte) 80).intern());
	}

	@Override
	public final int compareTo(Object another) {
		JsonRecord other = (JsonRecord) another;
		long primary = getJson().optLong(decode("", 2, (byte) 106).intern());
		long otherPrimary = other.getJson().optLong(decode("", 2, (byte) 106).intern());
		if (primary < otherPrimary) {
			return -1;
		}
		if (primary == otherPrimary) {
			// Equal primary values are ordered by a secondary integer value
			long secondary = getJson().optInt(decode("", 2, (byte) 51).intern());
			long otherSecondary = other.getJson().optInt(decode("", 2, (byte) 51).intern());
			if (secondary < otherSecondary) {
				return -1;
			}
			if (secondary == otherSecondary) {
				return 0;
			}
			return 1;
		}
		return 1;
	}

	public final synchronized JSONObject getJson() {
		return this.source.getData();
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || JsonRecord.class != o.getClass()) return false;
		JsonRecord that = (JsonRecord) o;

		return source.getSessionId().equals(that.source.getSessionId());
	}

	@Override
	public final int hashCode() {
		return source.getSessionId() != null ? source.getSessionId().hashCode() : 0;
	}

	@Override
	public final String toString() {
		return getJson().toString();
	}

	public final SessionEvent getSource() {
		return source;
	}

	public final void setLabel(String label) {
		try {
			getJson().put(decode("", 3, (byte) 64).intern(), label);
		} catch (JSONException e) {
		}
	}

	private static char[] alphabet = {};

	private static char gridSize = 4;

	private static String decode(String encoded, int length, byte offset) {
		char[] chars = encoded != null ? encoded.toCharArray() : null;
		char[] table = alphabet;
		char size = gridSize;
		char[] result = new char[length];
		if (length % 2 != 0) {
			length--;
			result[length] = (char) (chars[length] - offset);
		}
		if (length > 1)
			for (int i = 0; i < length; i += 2) {
				char first = chars[i];
				char second = chars[i + 1];
				if (first == second) {
					result[i] = (char) (first - offset);
					result[i + 1] = (char) (second - offset);
				} else {
					int firstRow = IntMath.divide(first, size);
					int firstColumn = IntMath.remainder(first, size);
					int secondRow = IntMath.divide(second, size);
					int secondColumn = IntMath.remainder(second, size);
					if (firstColumn == secondColumn) {
						int shiftedFirstRow = IntMath.ringPrevious(firstRow, size);
						int shiftedSecondRow = IntMath.ringPrevious(secondRow, size);
						result[i] = table[IntMath.multiplyAdd(shiftedFirstRow, firstColumn, size)];
						result[i + 1] = table[IntMath.multiplyAdd(shiftedSecondRow, secondColumn, size)];
					} else if (firstRow == secondRow) {
						int shiftedFirstColumn = IntMath.ringPrevious(firstColumn, size);
						int shiftedSecondColumn = IntMath.ringPrevious(secondColumn, size);
						result[i] = table[IntMath.multiplyAdd(firstRow, shiftedFirstColumn, size)];
						result[i + 1] = table[IntMath.multiplyAdd(secondRow, shiftedSecondColumn, size)];
					} else {
						result[i] = table[IntMath.multiplyAdd(firstRow, secondColumn, size)];
						result[i + 1] = table[IntMath.multiplyAdd(secondRow, firstColumn, size)];
					}
				}
			}
		return new String(result);
	}

}
