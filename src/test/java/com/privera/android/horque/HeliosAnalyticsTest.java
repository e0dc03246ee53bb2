/*
 * Drives the analytics path end to end. Game commands go through
 * NativeBindings.HandleNativeCommand, the activity's client turns them into events, and an
 * AnalyticsBackend on a local port collects what arrives. The tests poll that backend and compare
 * the JSON it holds. Each test starts a fresh backend and points GameConfig.heliosUrl at it before
 * the activity is built. The session start sent when the activity comes up arrives first, which is
 * why several checks begin at index 1.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;

import com.privera.libhhganalytics.AnalyticsClient;
import com.privera.libhhganalytics.backend.AnalyticsBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HeliosAnalyticsTest
{
	private AnalyticsBackend backend;

	@Before
	public void startBackend()
	{
		// Port 0 lets the system choose a free port; url() reports the one chosen.
		backend = AnalyticsBackend.start(0);
		// Set before each test builds its activity, so that activity's client sends to this
		// backend.
		GameConfig.heliosUrl = backend.url();
	}

	@After
	public void stopBackend()
	{
		backend.stop();
	}

	@Test
	public void sessionsFollowTheActivity() throws Exception
	{
		ActivityController<HorqueActivity> controller = Robolectric.buildActivity(HorqueActivity.class).setup();
		// Pausing ends the session and resuming opens a new one, which gives the three session
		// events checked below.
		controller.pause().resume();
		JSONArray events = await(3);
		assertEquals("sessionStart sessionEnd sessionStart", types(events, 0));
		assertEquals(GameConfig.heliosAppId, events.getJSONObject(0).getString("appId"));
		assertEquals("Android", events.getJSONObject(0).getJSONObject("device").getString("platform"));
	}

	@Test
	public void everyEventKindArrivesWithItsValues() throws Exception
	{
		Robolectric.buildActivity(HorqueActivity.class).setup();
		// Each row is a command name followed by its arguments, and the first argument is an event
		// id that the later HELIOS_RECORD_EVENT calls refer to. The ADD_EVENT rows extend events
		// already created: id 1 gains two parameters, and id 5 gains a purchase and a transaction.
		Object[][] commands = {
			{ "HELIOS_MISSION_START", 1, "mine" }, { "HELIOS_MISSION_END", 2, "mine" },
			{ "HELIOS_FTUE_STEP", 3, "dig" }, { "HELIOS_TUTORIAL_COMPLETE", 4, "dig" },
			{ "HELIOS_PURCHASE_IAP", 5, "gems", 2 }, { "HELIOS_TAPJOY_REWARD", 6, "wall", 20 },
			{ "HELIOS_SUPERSONIC_REWARD", 7, "video", 5 }, { "HELIOS_USER_LEVEL_UP", 8, 3, 600 },
			{ "HELIOS_CAMPAIGN_PROGRESSION", 9, "2-1", 90 }, { "HELIOS_UI_VIEW", 10, "shop" },
			{ "HELIOS_UI_CLICK", 11, "shop", "buy" }, { "HELIOS_ADVERTISEMENT_REWARD", 12, "gold", "iron" },
			{ "HELIOS_PURCHASE", 13, "gold" }, { "HELIOS_PROGRESSION", 14, "95", "won", 2, 3, 1200 },
			{ "HELIOS_COLLECT_EARNINGS", 15, "full" }, { "HELIOS_NEW_EVENT", 16, "eco/drill", "core" },
			{ "HELIOS_ADD_EVENT_INT_PARAMETER", 1, "try", 2 }, { "HELIOS_ADD_EVENT_STRING_PARAMETER", 1, "kit", "drill" },
			{ "HELIOS_ADD_EVENT_PURCHASE", 5, "gems", 0.99, "USD" }, { "HELIOS_ADD_EVENT_TRANSACTION", 5, "gems", "hard", 100, 150 },
		};
		for (Object[] command : commands)
		{
			send(command);
		}
		// Recording ids 1 to 16 in order gives sixteen events after the session start, hence
		// await(17).
		for (int id = 1; id <= 16; id++)
		{
			NativeBindings.HandleNativeCommand("HELIOS_RECORD_EVENT", id);
		}
		JSONArray events = await(17);
		assertEquals("missionStart missionEnd ftueStep tutorialComplete iapPurchase tapjoyReward supersonicReward userLevelUp"
				+ " campaignProgression uiView uiClick advertisementReward purchase progression collectEarnings event", types(events, 1));
		// Expected parameters in event order. Single quotes are swapped for double quotes before
		// comparing, and "eco/drill" is expected with its slash escaped as \/. The first entry
		// includes 'try' and 'kit', which were added after the event was created.
		String[] parameters = {
			"{'missionName':'mine','try':2,'kit':'drill'}", "{'missionName':'mine'}", "{'step':'dig'}", "{'step':'dig'}",
			"{'productId':'gems','quantity':2}", "{'offerType':'wall','tokens':20}", "{'offerType':'video','tokens':5}",
			"{'level':3,'elapsedSeconds':600}", "{'level':'2-1','elapsedSeconds':90}", "{'path':'shop'}",
			"{'path':'shop','objectId':'buy'}", "{'rewardType':'gold','sponsor':'iron'}", "{'currencyType':'gold'}",
			"{'elapsedSeconds':'95','status':'won','difficulty':2,'level':3,'score':1200}", "{'trigger':'full'}",
			"{'designPath':'eco\\/drill','retentionLevel':'core'}",
		};
		for (int i = 0; i < parameters.length; i++)
		{
			assertEquals(parameters[i].replace('\'', '"'), events.getJSONObject(i + 1).getString("parameters"));
		}
		// Index 5 is the iapPurchase event (id 5), because index 0 holds the session start.
		JSONObject iap = events.getJSONObject(5);
		assertEquals("[{\"productId\":\"gems\",\"price\":0.99,\"currency\":\"USD\"}]", iap.getString("purchases"));
		assertEquals("[{\"currencyId\":\"gems\",\"currencyType\":\"hard\",\"delta\":100,\"balance\":150}]", iap.getString("transactions"));
	}

	@Test
	public void identityCarriesTheLinkedIds() throws Exception
	{
		Robolectric.buildActivity(HorqueActivity.class).setup();
		// Four of these five calls each yield an identify event, and linkedIds accumulates: the
		// first carries only Kochava, and the fourth carries all four ids. The user id makes no
		// identify event of its own; it appears as userId on the later uiView event.
		send("HELIOS_SET_KOCHAVA_ID", "k1");
		send("HELIOS_SET_USER_ID", "u1");
		send("HELIOS_SET_GOOGLE_ID", "g1");
		send("HELIOS_SET_FACEBOOK_ID", "f1");
		send("HELIOS_SET_EMAIL", "a@b.c");
		send("HELIOS_UI_VIEW", 1, "shop");
		send("HELIOS_RECORD_EVENT", 1);
		JSONArray events = await(6);
		assertEquals("identify identify identify identify uiView", types(events, 1));
		assertEquals("{\"Kochava\":\"k1\"}", events.getJSONObject(1).getString("linkedIds"));
		assertEquals("{\"Kochava\":\"k1\",\"Google\":\"g1\",\"Facebook\":\"f1\",\"e-mail\":\"a@b.c\"}", events.getJSONObject(4).getString("linkedIds"));
		assertEquals("u1", events.getJSONObject(5).getString("userId"));
	}

	@Test
	public void whatCouldNotBeSentGoesWithTheNextTry() throws Exception
	{
		// Starting and then stopping a backend yields a URL that nothing listens on, so the first
		// client's send fails.
		AnalyticsBackend down = AnalyticsBackend.start(0);
		down.stop();
		AnalyticsClient.setServerUrl(down.url());
		AnalyticsClient first = new AnalyticsClient("app", "key", RuntimeEnvironment.getApplication());
		first.configure(new int[] { -1, -1, -1, 1, -1 });
		first.createUiViewEvent("lost?").record();
		AnalyticsClient.setServerUrl(backend.url());
		AnalyticsClient next = new AnalyticsClient("app", "key", RuntimeEnvironment.getApplication());
		next.configure(new int[] { -1, -1, -1, 1, -1 });
		next.createUiViewEvent("next").record();
		// The backend is expected to receive the failed event together with the next client's
		// event, the lost one first.
		JSONArray events = await(2);
		assertEquals("{\"path\":\"lost?\"}", events.getJSONObject(0).getString("parameters"));
		assertEquals("{\"path\":\"next\"}", events.getJSONObject(1).getString("parameters"));
	}

	private static void send(Object... command)
	{
		// Everything after the command name becomes the argument array, which is empty when only a
		// name is given.
		Object[] args = new Object[command.length - 1];
		System.arraycopy(command, 1, args, 0, args.length);
		NativeBindings.HandleNativeCommand((String) command[0], args);
	}

	private JSONArray await(int count) throws Exception
	{
		// Polls every 10 ms for up to 10 s, and on timeout returns whatever arrived instead of
		// throwing.
		long end = System.currentTimeMillis() + 10000;
		while (backend.events().length() < count && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
		// The extra wait lets surplus events land, so comparisons that cover the whole array would
		// catch them.
		Thread.sleep(100);
		return backend.events();
	}

	private static String types(JSONArray events, int from) throws Exception
	{
		StringBuilder types = new StringBuilder();
		for (int i = from; i < events.length(); i++)
		{
			// Joins the type of each event from index from to the end with single spaces; for
			// example, from 1 over [sessionStart, uiView, uiClick] gives "uiView uiClick".
			types.append(i > from ? " " : "").append(events.getJSONObject(i).getString("type"));
		}
		return types.toString();
	}
}
