/*
 * Tests the support SDK's FAQ screens and the session's end through HelpshiftBridge. setUp adds
 * two sections with one question each to a local SupportBackend, installs the bridge pointing at
 * it, and resets the shadow. open sends a game command, builds SupportActivity from the intent it
 * started and waits for the screen to fill. shown lists the visible texts in layout order, and tap
 * clicks the views whose text matches. tearDown stops the backend and puts back the static domain.
 */
package com.privera.android.horque.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.R;
import com.helpshift.support.SupportActivity;
import com.helpshift.support.UserSetupFragment;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.SupportBackend;

/**
 * The support SDK's FAQ screens and session through HelpshiftBridge, with the FAQs of the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpshiftFaqTest
{
	private final HorqueApplication app = (HorqueApplication) RuntimeEnvironment.getApplication();
	private final String configuredDomain = GameConfig.helpshiftDomain;
	private SupportBackend backend;

	@Before
	public void setUp() throws Exception
	{
		backend = SupportBackend.start(0);
		// The sections are listed in the order they are added here, and the assertions rely on
		// that order.
		backend.addFaq("account", "Account", "How do I restore my progress?", "Sign in again.");
		backend.addFaq("gameplay", "Gameplay", "How does stamina refill?", "One point every five minutes.");
		GameConfig.helpshiftDomain = "localhost:" + backend.port();
		HelpshiftBridge.install(app);
		Robolectric.buildActivity(HorqueActivity.class).setup();
		ShadowNativeBindings.reset();
	}

	@After
	public void tearDown()
	{
		backend.stop();
		GameConfig.helpshiftDomain = configuredDomain;
	}

	@Test
	public void showFaqListsTheSectionsQuestionsAndOpensAnAnswerWithContactUs() throws Exception
	{
		// With contact-us set to "show", the entry appears both on the list and under an answer.
		NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_CONTACTUS", "show");
		SupportActivity support = open("HELPSHIFT_SHOW_FAQ").get();
		assertEquals(Arrays.asList("Account", "How do I restore my progress?", "Gameplay", "How does stamina refill?",
				"Contact us"), shown(support));

		tap(support, "How does stamina refill?");
		assertEquals(Arrays.asList("How does stamina refill?", "One point every five minutes.", "Contact us"), shown(support));
		// Going back returns to the list, which again starts with the first section's title.
		support.onBackPressed();
		assertEquals("Account", shown(support).get(0));
	}

	@Test
	public void faqSectionShowsItsQuestionsAnUnknownSectionNoneAndAFailedFetchSaysSo() throws Exception
	{
		SupportActivity support = open("HELPSHIFT_SHOW_FAQ_SECTION", "account").get();
		assertEquals(Arrays.asList("Account", "How do I restore my progress?", "Contact us"), shown(support));

		// An unknown section still opens a screen, with the empty message and contact us.
		support = open("HELPSHIFT_SHOW_FAQ_SECTION", "no-such-section").get();
		assertEquals(Arrays.asList("No FAQs here.", "Contact us"), shown(support));

		// Once the device is offline, the FAQ screen shows the SDK's not-loaded string instead of
		// any question.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		support = open("HELPSHIFT_SHOW_FAQ").get();
		assertEquals(Arrays.asList(app.getString(R.string.hs__faqs_not_loaded), "Contact us"), shown(support));
	}

	@Test
	public void contactUsAfterViewingFaqsShowsOnceAQuestionWasViewedAndLeadsToTheConversation() throws Exception
	{
		// With "hide", contact us is missing from the list until a question has been viewed. After
		// viewing one and going back, tapping it starts user setup, which ends with one profile on
		// the backend.
		NativeBindings.HandleNativeCommand("HELPSHIFT_SET_CUSTOM_CONTACTUS", "hide");
		SupportActivity support = open("HELPSHIFT_SHOW_FAQ").get();
		assertFalse(shown(support).contains("Contact us"));

		tap(support, "How do I restore my progress?");
		support.onBackPressed();
		tap(support, "Contact us");
		assertTrue(support.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof UserSetupFragment);
		HelpshiftBridgeTest.waitFor(new HelpshiftBridgeTest.SetupGone(support));
		assertEquals(1, backend.profiles.size());
	}

	@Test
	public void theGameHearsTheSessionEndWhenTheSupportScreenCloses() throws Exception
	{
		ActivityController<SupportActivity> support = open("HELPSHIFT_SHOW_FAQ");
		// Recreating the activity does not end the session, so the game gets no message.
		support.recreate();
		assertEquals(Collections.emptyList(), ShadowNativeBindings.takeMessages());

		support.get().onBackPressed();
		// Only going back and then destroying the screen sends HELPSHIFT_SESSION_ENDED, and it is
		// sent once.
		support.pause().stop().destroy();
		assertEquals(Arrays.asList("HELPSHIFT_SESSION_ENDED"), ShadowNativeBindings.takeMessages());
	}

	// The game's command opens the support screen; its FAQs arrive
	private ActivityController<SupportActivity> open(String what, Object... args) throws Exception
	{
		NativeBindings.HandleNativeCommand(what, args);
		final ActivityController<SupportActivity> support = Robolectric.buildActivity(SupportActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		HelpshiftBridgeTest.waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Every screen these tests expect shows at least two texts, so more than one means
				// the content has arrived.
				return shown(support.get()).size() > 1;
			}
		});
		return support;
	}

	private static List<String> shown(SupportActivity support)
	{
		// Runs pending main-looper work first, so the list reflects the latest UI.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<>();
		for (TextView view : textViews(support.findViewById(android.R.id.content), new ArrayList<TextView>()))
			texts.add(view.getText().toString());
		return texts;
	}

	private static void tap(SupportActivity support, String text)
	{
		for (TextView view : textViews(support.findViewById(android.R.id.content), new ArrayList<TextView>()))
			if (text.contentEquals(view.getText()))
				view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The text views shown
	private static List<TextView> textViews(View view, List<TextView> found)
	{
		// isShown also drops views whose ancestors are hidden. The walk is depth-first in child
		// order, which gives shown its order.
		if (view instanceof TextView && view.isShown())
			found.add((TextView) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			textViews(((ViewGroup) view).getChildAt(i), found);
		return found;
	}
}
