/*
 * Builds the JSON payload for an install or session report. It collects the package's
 * first-install and last-update times, flags derived from the first-session argument and the
 * connector state, and the device id. When the state reports paused, the object is passed to the
 * tracker's install call. The connector manager's connector and settings JSON are merged in after
 * that call.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadBuilder {

	public static JSONObject buildPayload(String androidId, TrackerBase tracker, ConnectorManager manager,
										  PackageHelper packageHelper, Context context, boolean firstSession, ConnectorState state) {
		JSONObject v = new JSONObject();
		long firstInstallTime = packageHelper.getFirstInstallTime(context.getPackageName());
		long lastUpdateTime = packageHelper.getLastUpdateTime(context.getPackageName());
		try {
			// A non-positive time is left out, so its key is absent rather than holding zero.
			if (firstInstallTime > 0) {
				v.put(decode(0,'\ua3cb',3).intern(), firstInstallTime);
			}
			if (lastUpdateTime > 0) {
				v.put(decode(3,'\0',3).intern(), lastUpdateTime);
			}
			if (firstSession) {
				v.put(decode(6,'\u903d',2).intern(), true);
			}
			if (state.isDebugMode()) {
				v.put(decode(8,'\u3191',5).intern(), true);
			}
			// The visible, running and paused flags are written only when false, so each key
			// appears only in its negated state.
			if (!state.isVisible()) {
				v.put(decode(13,'\0',5).intern(), false);
			}
			if (!state.isRunning()) {
				v.put(decode(18,'\u9fc6',6).intern(), false);
			}
			if (!state.isPaused()) {
				v.put(decode(24,'\0',5).intern(), false);
			}
			v.put(decode(29,'\0',4).intern(), androidId);
		} catch (JSONException exception) {
			LogUtils.LogError(decode(33,'\u1186',30).intern(), decode(63,'\uc28e',51).intern(), exception);
		}
		// This happens before the merges, so the connector and settings JSON are added only after
		// the tracker call has received the object.
		if (state.isPaused()) {
			tracker.trackInstall(context, v);
		}
		JsonUtils.merge(v, manager.connectorsToJson());
		JsonUtils.merge(v, manager.settingsToJson());
		return v;
	}

	/**
	 * Each output char is the table char at offset+i, XORed with i times the key (cut to a char)
	 * and with the mask. Offset plus length must stay inside the table.
	 */
	private static String decode(int offset, char mask, int length) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (int) (encoded[offset + i] ^ i * decodeKey ^ mask);
		}
		return new String(chars);
	}

	// Encoded string table and key used by decode()
	private static char[] encoded = {};
	private static long decodeKey = 4449545391419810927L;

}
