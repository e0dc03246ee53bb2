package com.dralatec.traceback.internal;

import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.util.Map;

final class MapFieldChecker implements ObjectFieldChecker {

	private MetricaDeviceReporter fieldSource;

	MapFieldChecker(MetricaDeviceReporter source) {
		fieldSource = source;
	}

	@Override
	public final boolean check(ObjectField field) {
		if (field.getField().getType().equals(Map.class)) {
			Map map = (Map) field.getValue();
			return map != null && map.containsKey(
					decode((short) -18, (byte) -66, -43, -1960847780, -2052019691).intern()
					);
		}

		return false;
	}


	private static String decode(short delta, byte mask, int length, int first, int offset) {
		StringBuilder builder = new StringBuilder();
		int count = length + lengthBias;
		int extra = 0;
		// A count of -1 means the real length is stored in the table
		boolean countFromTable = count == -1;
		if (countFromTable) {
			if (byteTable != null) {
				count = (byte) (byteTable[indexBase + offset] + lengthBias);
			} else {
				count = (short) (shortTable[indexBase + offset] + lengthBias);
			}
		}
		if (count > 0) {
			if (countFromTable) {
				extra = 1;
			}
			int index = offset + count - 2 + indexBase + extra;
			char current = (char) (first + charBase);
			builder.append(current);
			for (int n = 1; n < count; n++) {
				short step;
				if (byteTable == null) {
					step = (short) (shortTable[index] + delta);
				} else {
					step = (byte) (byteTable[index] + delta);
				}
				index--;
				current += step ^ mask;
				builder.append(current);
			}
		}
		return builder.toString();
	}

	private static short[] shortTable;
	private static byte[] byteTable = {};
	private static int charBase = 1960847848;
	private static int lengthBias = 42;
	private static int indexBase = 2052019691;

}
