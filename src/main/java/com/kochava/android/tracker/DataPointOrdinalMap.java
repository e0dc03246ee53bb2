/*
 * Builds a static table that maps each Constants.DataPoint ordinal to a fixed case number from 1
 * to 37. Code that switches on a data point can branch on CASE_NUMBERS[point.ordinal()] rather
 * than on the ordinal itself. This keeps the branches correct even if the enum's declaration order
 * changes.
 */
package com.kochava.android.tracker;

// Ordinal lookup table used by switches over Constants.DataPoint
class DataPointOrdinalMap
{
	/**
	 * Sized to the enum's current constant count, so every ordinal is a valid index. Any constant
	 * not assigned below keeps the default 0, which matches none of the numbered cases.
	 */
	static final int[] CASE_NUMBERS = new int[Constants.DataPoint.values().length];

	/**
	 * Runs once when the class is first loaded. Each assignment has its own try. If a named
	 * constant is missing from the enum present at runtime, that constant's entry is skipped with
	 * NoSuchFieldError, while the other entries are still filled.
	 */
	static
	{
		// Example: if STATE has ordinal 4, CASE_NUMBERS[4] becomes 1, and a switch on that entry
		// takes the case labelled 1.
		try { CASE_NUMBERS[Constants.DataPoint.STATE.ordinal()] = 1; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.PARTNER_NAME.ordinal()] = 2; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.DEVICE_ORIENTATION.ordinal()] = 3; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.NETWORK_CONN_TYPE.ordinal()] = 4; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.SSID.ordinal()] = 5; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.BSSID.ordinal()] = 6; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.CARRIER_NAME.ordinal()] = 7; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.ADID.ordinal()] = 8; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.PLATFORM.ordinal()] = 9; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.DEVICE.ordinal()] = 10; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.PACKAGE.ordinal()] = 11; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.APP_VERSION.ordinal()] = 12; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.APP_SHORT_STRING.ordinal()] = 13; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.ANDROID_ID.ordinal()] = 14; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.OS_VERSION.ordinal()] = 15; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.FB_ATTRIBUTION_ID.ordinal()] = 16; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.CONVERSION_TYPE.ordinal()] = 17; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.CONVERSION_DATA.ordinal()] = 18; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.IDS.ordinal()] = 19; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.LANGUAGE.ordinal()] = 20; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.MANUFACTURER.ordinal()] = 21; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.PRODUCT_NAME.ordinal()] = 22; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.ARCHITECTURE.ordinal()] = 23; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.BATTERY_STATUS.ordinal()] = 24; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.VOLUME.ordinal()] = 25; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.DISP_H.ordinal()] = 26; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.DISP_W.ordinal()] = 27; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.SCREEN_DPI.ordinal()] = 28; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.BATTERY_LEVEL.ordinal()] = 29; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.DEVICE_CORES.ordinal()] = 30; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.APP_LIMIT_TRACKING.ordinal()] = 31; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.DEVICE_LIMIT_TRACKING.ordinal()] = 32; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.SCREEN_BRIGHTNESS.ordinal()] = 33; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.SCREEN_INCHES.ordinal()] = 34; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.IDENTITY_LINK.ordinal()] = 35; } catch(NoSuchFieldError ignored) {}
		try { CASE_NUMBERS[Constants.DataPoint.LOCATION.ordinal()] = 36; } catch(NoSuchFieldError ignored) {}
		// The last entry sets FIRE_ADID to 37. A new constant needs its own line with the next
		// unused number, or it stays at 0.
		try { CASE_NUMBERS[Constants.DataPoint.FIRE_ADID.ordinal()] = 37; } catch(NoSuchFieldError ignored) {}
	}
}
