/*
 * Checks the tracker bridge against a local KochavaServer: the device id reply, the install and
 * session events with their data points, and the install referrer sent only once. Before each test
 * the shadow is reset, the server starts, and GameConfig.kochavaHost points at its port. After
 * each test the server stops. awaitEvents(n) returns the events in the order they were sent, and
 * each test counts on that order.
 */
package com.privera.android.horque.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.kochava.android.tracker.Tracker;
import com.kochava.server.KochavaServer;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KochavaBridgeTest
{
	private KochavaServer server;
	private Application app;

	@Before
	public void startServer() throws Exception
	{
		ShadowNativeBindings.reset();
		server = KochavaServer.start(0);
		GameConfig.kochavaHost = "localhost:" + server.port();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	@Test
	public void gameGetsTheTrackersDeviceId()
	{
		Bundle command = new Bundle();
		command.putString("what", "KOCHAVA_GET_DEVICE_ID");
		// The command is handled directly, with its name under "what". With no activity set up,
		// the reply is an empty string.
		new KochavaBridge().handle(command);
		assertEquals(Arrays.asList((Object) ""), ShadowNativeBindings.results);
		// Cleared so the next assertion sees only the reply that comes after setup.
		ShadowNativeBindings.results.clear();

		Robolectric.buildActivity(HorqueActivity.class).setup();
		// Through the game's command path the call returns true, and the reply is the tracker's
		// id, which starts with "KA".
		assertTrue(NativeBindings.HandleNativeCommand("KOCHAVA_GET_DEVICE_ID"));
		assertTrue(Tracker.getDeviceId().startsWith("KA"));
		assertEquals(Arrays.asList((Object) Tracker.getDeviceId()), ShadowNativeBindings.results);
	}

	@Test
	public void installAndSessionsReachTheServerWithTheDataPoints() throws Exception
	{
		// Coarse location is granted and a last network fix is set, so every event carries
		// latitude 52.5.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(52.5);
		fix.setLongitude(13.4);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		// Setup followed by pause gives three events: an initial launch, a resume session and a
		// pause session.
		Robolectric.buildActivity(HorqueActivity.class).setup().pause();
		List<JSONObject> events = server.awaitEvents(3);
		assertEquals(3, events.size());
		String[] actions = {"initial", "session", "session"};
		String[] states = {"launch", "resume", "pause"};
		for (int i = 0; i < 3; i++)
		{
			JSONObject data = events.get(i).getJSONObject("data");
			assertEquals(actions[i], events.get(i).getString("action"));
			assertEquals(states[i], data.getString("state"));
			assertEquals(Tracker.getDeviceId(), events.get(i).getString("kochava_device_id"));
			assertEquals(GameConfig.kochavaAppId, events.get(i).getString("kochava_app_id"));
			assertEquals(52.5, data.getJSONObject("location").getDouble("latitude"), 0);
			// the device's constants go out with the install only
			assertEquals(i == 0, data.has("device"));
		}
	}

	@Test
	public void referrerGoesOutOnceWithTheNextEvent() throws Exception
	{
		ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
		// Waits for the two startup events first, so the referrer goes with the pause event at
		// index 2 and not with the startup ones.
		server.awaitEvents(2);
		// The %20 is decoded, so the event carries "spring sale".
		referrer("utm_source=ads&utm_campaign=spring%20sale");
		controller.pause();
		server.awaitEvents(3);
		// the same referrer again, in another order, is not news
		referrer("utm_campaign=spring%20sale&utm_source=ads");
		// The resume event at index 3 carries no conversion data.
		controller.resume();
		server.awaitEvents(4);
		// A different referrer goes out with the next pause, index 4, where conversion_data holds
		// the JSON text {"utm_source":"mail"}.
		referrer("utm_source=mail");
		controller.pause();

		List<JSONObject> events = server.awaitEvents(5);
		assertFalse(events.get(1).getJSONObject("data").has("conversion_data"));
		JSONObject first = events.get(2).getJSONObject("data");
		assertEquals("gplay", first.getString("conversion_type"));
		assertEquals("spring sale", first.getJSONObject("conversion_data").getString("utm_campaign"));
		assertFalse(events.get(3).getJSONObject("data").has("conversion_data"));
		assertEquals("{\"utm_source\":\"mail\"}", events.get(4).getJSONObject("data").getString("conversion_data"));
	}

	private void referrer(String referrer)
	{
		// The broadcast is aimed at the app's own package, and idling lets the receiver run before
		// the next lifecycle step.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
