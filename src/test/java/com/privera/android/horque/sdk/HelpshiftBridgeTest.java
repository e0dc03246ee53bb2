/*
 * Tests the support SDK's core through HelpshiftBridge against a local SupportBackend. It covers
 * install, user setup on the support screen, failed authentication, custom data from game commands
 * and unread counts. setUp starts the backend, installs the bridge pointing at it, sets up the
 * game activity, and then resets the shadow so only each test's messages and results count.
 * tearDown stops the backend and puts back the configured domain, since GameConfig.helpshiftDomain
 * is static and outlives the test. waitFor, SetupGone, Stored and Shown poll state while the SDK's
 * threads work; HelpshiftFaqTest reuses waitFor and SetupGone.
 */
package com.privera.android.horque.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.helpshift.Core;
import com.helpshift.R;
import com.helpshift.configuration.domainmodel.SettingsDM;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.HelpshiftUser;
import com.helpshift.support.Support;
import com.helpshift.support.SupportActivity;
import com.helpshift.support.UserSetupFragment;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.SupportBackend;

/**
 * The support SDK's core through HelpshiftBridge: install, the support screen's user setup against
 * the backend stand-in, and the custom data the game passes.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpshiftBridgeTest
{
	private final HorqueApplication app = (HorqueApplication) RuntimeEnvironment.getApplication();
	/**
	 * Read when the test instance is built, before any test changes it, so tearDown can restore
	 * the original value.
	 */
	private final String configuredDomain = GameConfig.helpshiftDomain;
	private SupportBackend backend;

	@Before
	public void setUp() throws Exception
	{
		// The port the backend actually uses is read back through port() wherever the tests need
		// it.
		backend = SupportBackend.start(0);
		installAt("localhost:" + backend.port());
		Robolectric.buildActivity(HorqueActivity.class).setup();
		// Resets after activity setup, so nothing that setup sent or posted is seen by the
		// assertions.
		ShadowNativeBindings.reset();
	}

	@After
	public void tearDown()
	{
		backend.stop();
		GameConfig.helpshiftDomain = configuredDomain;
	}

	@Test
	public void installTakesGoodCredentialsAndLogsUnusableOnes()
	{
		Core installed = Core.get();
		// The installed core's host is the domain that installAt set just before install.
		assertEquals("localhost:" + backend.port(), installed.domain.host);
		String key = GameConfig.helpshiftApiKey;
		// A key the SDK refuses must not replace the core that is already installed. The
		// try/finally puts the good key back even if install throws.
		GameConfig.helpshiftApiKey = "not a key";
		try
		{
			HelpshiftBridge.install(app);
		}
		finally
		{
			GameConfig.helpshiftApiKey = key;
		}
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Horque"))
			logged |= item.throwable instanceof InstallException;
		assertTrue(logged);
		assertSame(installed, Core.get());
	}

	@Test
	public void showConversationSetsTheUserUpOnce() throws Exception
	{
		// Set before the screen opens, so setup fetches it, and the assertion below finds it in
		// the domain settings.
		backend.config.put("conversationGreetingMessage", "Hello from support");
		SupportActivity support = openSupport();
		// Setup is over once its fragment no longer fills the content area.
		waitFor(new SetupGone(support));
		assertEquals(1, backend.profiles.size());
		assertEquals("Hello from support", Core.get().domain.getSettings().getString("conversationGreetingMessage"));

		// the account and its profile are kept: a new install opens the conversation at once
		installAt("localhost:" + backend.port());
		// After a reinstall on the same backend, setup is already gone as soon as the screen
		// opens, and no second profile is created.
		support = openSupport();
		assertTrue(new SetupGone(support).call());
		assertEquals(1, backend.profiles.size());
	}

	@Test
	public void setupShowsProgressWhileItRunsThenTheDescriptionWhenItFails() throws Exception
	{
		// A backlog of 1 on loopback accepts the connection but never answers, so setup stays in
		// progress. That is why the progress bar is visible and its description hidden right after
		// opening.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		installAt("localhost:" + silent.getLocalPort());
		SupportActivity support = openSupport();
		assertEquals(View.VISIBLE, support.findViewById(R.id.hs__progress_bar).getVisibility());
		assertEquals(View.GONE, support.findViewById(R.id.hs__progress_description).getVisibility());

		// accept waits for the SDK's request. Closing the socket makes that request fail, after
		// which the description appears while the bar stays visible and the no-internet view stays
		// hidden.
		Socket request = silent.accept();
		silent.close();
		request.close();
		waitFor(new Shown(support, R.id.hs__progress_description));
		assertEquals(View.VISIBLE, support.findViewById(R.id.hs__progress_bar).getVisibility());
		assertEquals(View.GONE, support.findViewById(R.id.hs__no_internet_view).getVisibility());
	}

	@Test
	public void offlineSetupShowsTheNoInternetViewAndSendsNothing() throws Exception
	{
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SupportActivity support = openSupport();
		waitFor(new Shown(support, R.id.hs__no_internet_view));
		// The short sleep and the idle give a late request a chance to reach the backend before
		// the test asserts that no profile was made.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, support.findViewById(R.id.hs__progress_bar).getVisibility());
		assertTrue(backend.profiles.isEmpty());
	}

	@Test
	public void refusedAuthenticationClosesTheSupportScreenAndTheDelegateHearsWhy() throws Exception
	{
		// The backend now demands an auth token. The delegate subclass records the user's
		// identifier and the reason each time it is told of a refusal.
		backend.config.put("requireAuthToken", "true");
		final List<String> refused = new ArrayList<>();
		Support.setDelegate(new HelpshiftBridge()
		{
			@Override
			public void authenticationFailed(HelpshiftUser user, AuthenticationFailureReason reason)
			{
				refused.add(user.identifier + " " + reason);
			}
		});
		final SupportActivity support = openSupport();
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return support.isFinishing();
			}
		});
		assertEquals(app.getString(R.string.hs__authentication_failed), ShadowToast.getTextOfLatestToast());
		// each refused request tells the delegate (setup's, and a history sync's when one runs)
		assertEquals(Collections.singleton(Core.get().accountManager.getActiveAccount().identifier + " AUTH_TOKEN_NOT_PROVIDED"), new HashSet<>(refused));
		assertTrue(backend.profiles.isEmpty());
	}

	@Test
	public void customDataReachesTheSdkWithTheConversation()
	{
		// The custom data is sent between INIT and END, then the conversation is opened, and the
		// asserted settings and metadata reflect it. For example, "show" becomes enableContactUs
		// ALWAYS, the tag lands as a one-element hs-tags array, and level stays the string "12".
		NativeBindings.HandleNativeCommand("HELPSHIFT_INIT_CUSTOM_DATA");
		NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_DATA", "level", "12");
		NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_TAG", "vip");
		NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_CONTACTUS", "show");
		NativeBindings.HandleNativeCommand("HELPSHIFT_END_CUSTOM_DATA");
		NativeBindings.HandleNativeCommand("HELPSHIFT_SHOW_CONVERSATION");

		SettingsDM settings = Core.get().domain.getSettings();
		assertTrue(settings.getBoolean("requireEmail"));
		assertTrue(settings.getBoolean("showSearchOnNewConversation"));
		assertEquals("false", settings.getString("showConversationResolutionQuestion"));
		assertEquals("ALWAYS", settings.getString("enableContactUs"));
		Map<String, Object> metadata = settings.getCustomMetadata();
		assertEquals("12", metadata.get("level"));
		assertArrayEquals(new String[]{"vip"}, (String[]) metadata.get("hs-tags"));
	}

	@Test
	public void theGameGetsTheUnreadCountAndHearsOfNewMessagesFromSupport() throws Exception
	{
		// The conversation is added on the backend for the active account. The first count request
		// leads to it being stored locally, and Stored(1) waits for that.
		String uid = Core.get().accountManager.getActiveAccount().identifier;
		JSONObject issue = backend.addConversation(uid, false);
		NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT");
		waitFor(new Stored(1));

		// After the agent's reply, the second request leads to HELPSHIFT_NOTIFICATION_RECEIVED.
		// The results 0, 0, 1 show that only the request made after that message answered 1.
		backend.addAgentMessage(issue, "Your stamina is refilled");
		NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT");
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Reads the shared list directly rather than through takeMessages, so the messages
				// stay in place while the test keeps polling.
				return ShadowNativeBindings.messages.contains("HELPSHIFT_NOTIFICATION_RECEIVED");
			}
		});
		NativeBindings.HandleNativeCommand("HELPSHIFT_GET_NOTIFICATION_COUNT");
		assertEquals(Arrays.<Object>asList(0, 0, 1), ShadowNativeBindings.results);
	}

	private void installAt(String domain)
	{
		// The domain has to be set before install, because the installed core takes its host from
		// it.
		GameConfig.helpshiftDomain = domain;
		HelpshiftBridge.install(app);
	}

	private SupportActivity openSupport()
	{
		NativeBindings.HandleNativeCommand("HELPSHIFT_SHOW_CONVERSATION");
		// The support screen is started from the application, so its intent is taken from the
		// application's shadow and used to build the activity.
		Intent started = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(SupportActivity.class, started).setup().get();
	}

	// Lets the SDK's threads and the main looper run until done (at most 10 s)
	static void waitFor(Callable<Boolean> done) throws Exception
	{
		// 1000 rounds of 10 ms make about 10 s. Each round first idles the main looper so work
		// posted by SDK threads runs, and the assert after the loop fails the test if the
		// condition never became true.
		for (int i = 0; i < 1000 && !done.call(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	static class SetupGone implements Callable<Boolean>
	{
		final SupportActivity support;

		SetupGone(SupportActivity support)
		{
			this.support = support;
		}

		@Override
		public Boolean call()
		{
			// Anything but the setup fragment in the content area counts as gone, including an
			// empty content area.
			return !(support.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof UserSetupFragment);
		}
	}

	static class Stored implements Callable<Boolean>
	{
		final int count;

		Stored(int count)
		{
			this.count = count;
		}

		@Override
		public Boolean call()
		{
			Core core = Core.get();
			// Counts the conversations held in the local store for the active account's id.
			return core.platform.getConversationStore().getConversations(core.accountManager.getActiveAccount().getId()).size() == count;
		}
	}

	static class Shown implements Callable<Boolean>
	{
		final SupportActivity support;
		final int id;

		Shown(SupportActivity support, int id)
		{
			this.support = support;
			this.id = id;
		}

		@Override
		public Boolean call()
		{
			// The id must exist in the support screen's current layout.
			return support.findViewById(id).getVisibility() == View.VISIBLE;
		}
	}
}
