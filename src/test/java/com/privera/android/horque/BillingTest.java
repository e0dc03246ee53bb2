/*
 * Drives in-app billing end to end. PlayStore installs a billing service with products, and
 * HorqueActivity is set up through Robolectric. Commands go in through
 * NativeBindings.HandleNativeCommand as the game sends them, and ShadowNativeBindings collects the
 * messages and return values handed back. send waits for the activity's iabHelper to finish its
 * async work before taking the messages. purchase only idles the looper, because the purchase
 * stays open until a test delivers its activity result. PlayStore.pay signs purchases, and the app
 * checks them against GameConfig.billingKey, so withKey must run before start.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	/**
	 * The exact message for gems_100 alone: an unknown SKU asked for in the same request is left
	 * out.
	 */
	private static final String PRODUCTS = "COMMERCE_PRODUCT_INFO_REQUEST_COMPLETED [[gems_100], [100 Gems], [$0.99]]";

	private InAppBillingService playStore;
	private ActivityController<HorqueActivity> controller;

	@After
	public void dropKey()
	{
		// Reset after each test so a key from withKey never carries over into a later test.
		GameConfig.billingKey = "";
	}

	@Test
	public void setupAndProductInfo() throws Exception
	{
		start();
		assertEquals(Arrays.asList("COMMERCE_CHECK_AVAILABLE_COMPLETED [true]"), send("COMMERCE_CHECK_AVAILABLE"));
		// The int before the SKUs matches their number: 2 here, 1 in the later requests.
		assertEquals(Arrays.asList(PRODUCTS), send("COMMERCE_PRODUCT_INFO_REQUEST", 2, "gems_100", "no_such_sku"));
	}

	@Test
	public void unpaidPurchaseIsCanceled() throws Exception
	{
		start();
		String token = purchase("gems_100");
		// Starting a purchase hands nothing back to the game; it only starts the purchase activity
		// checked next.
		assertEquals(Collections.emptyList(), ShadowNativeBindings.takeMessages());
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		// The cancel arrives as an activity result; the message carries the token and two false
		// flags.
		shadowOf(controller.get()).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("COMMERCE_PURCHASE_CANCELED [" + token + ", false, false]"), ShadowNativeBindings.takeMessages());
	}

	@Test
	public void paidPurchaseCompletesIsRestoredAndConsumed() throws Exception
	{
		KeyPair key = withKey();
		start();
		String token = purchase("gems_100");
		// pay signs with the private half of the key pair whose public half is in billingKey, so
		// the signature check passes.
		shadowOf(controller.get()).callOnActivityResult(10001, Activity.RESULT_OK, playStore.pay("gems_100", key.getPrivate()));
		List<String> completed = ShadowNativeBindings.takeMessages();
		assertEquals(1, completed.size());
		// Only the start is compared, up to the brace that opens the purchase data.
		assertTrue(completed.get(0).startsWith("COMMERCE_PURCHASE_COMPLETED [" + token + ", gems_100, {"));

		// Not consumed before the game closed: the next session gets it again from the inventory
		controller.pause().stop().destroy();
		// A new activity over the same PlayStore. The purchase was not consumed, so the product
		// query returns it again after the product info, identical to the completed message.
		controller = Robolectric.buildActivity(HorqueActivity.class).setup();
		send("COMMERCE_CHECK_AVAILABLE");
		assertEquals(Arrays.asList(PRODUCTS, completed.get(0)), send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems_100"));

		// Consuming hands nothing back to the game.
		assertEquals(Collections.emptyList(), send("COMMERCE_CONSUME_PURCHASE", "gems_100"));
		// Consumed at the store: it can be bought again (an owned one would be canceled)
		purchase("gems_100");
		// A new purchase of gems_100 gets as far as the purchase screen, with no cancel message.
		assertEquals(Collections.emptyList(), ShadowNativeBindings.takeMessages());
	}

	@Test
	public void badSignatureIsRefused() throws Exception
	{
		withKey();
		start();
		String token = purchase("gems_100");
		// A key pair whose public half is not in billingKey, so its signature fails the check.
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		shadowOf(controller.get()).callOnActivityResult(10001, Activity.RESULT_OK, playStore.pay("gems_100", other.getPrivate()));
		// The refusal is reported twice: first as an analytics error with code -1003, then as a
		// cancel with the first flag true.
		assertEquals(Arrays.asList("ANALYTIC_EVENT [iab_error, type, purchase_error, code, -1003]",
				"COMMERCE_PURCHASE_CANCELED [" + token + ", true, false]"), ShadowNativeBindings.takeMessages());
	}

	@Test
	public void badStateRetriesSetupAndBusyRefusesPurchase() throws Exception
	{
		// No billing service on the device yet: setup fails, and the check on resume fails the same
		controller = Robolectric.buildActivity(HorqueActivity.class).setup();
		// One second of main-looper time lets the failed setup report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// contains, not equals, since other messages may come out of the failed setup as well.
		assertTrue(ShadowNativeBindings.takeMessages().contains("ANALYTIC_EVENT [iab_error, type, billing_initialization_error, code, 3]"));

		// The service is installed only now; the helper still reports bad state until setup runs
		// again.
		playStore = PlayStore.install(RuntimeEnvironment.getApplication());
		playStore.addProduct("gems_100", "100 Gems", "$0.99");
		assertEquals(Arrays.asList("ANALYTIC_EVENT [iab_error, type, product_request_bad_state]"), send("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems_100"));
		// After another second of looper time setup has run again, now with the service present,
		// so availability is true.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("COMMERCE_CHECK_AVAILABLE_COMPLETED [true]"), send("COMMERCE_CHECK_AVAILABLE"));

		// A purchase while the product query runs is refused as busy
		NativeBindings.HandleNativeCommand("COMMERCE_PRODUCT_INFO_REQUEST", 1, "gems_100");
		// The product request above was sent without settle, so its query is still running when
		// this purchase arrives.
		NativeBindings.HandleNativeCommand("COMMERCE_PURCHASE", "gems_100");
		// The purchase's return value, its token, is the last result recorded.
		String token = (String) ShadowNativeBindings.results.get(ShadowNativeBindings.results.size() - 1);
		assertEquals(Arrays.asList("COMMERCE_PURCHASE_CANCELED [" + token + ", true, true]"), ShadowNativeBindings.takeMessages());
		// settle then lets the query finish, and it reports the products as usual.
		assertEquals(Arrays.asList(PRODUCTS), settle());
	}

	private KeyPair withKey() throws Exception
	{
		KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The public key as Base64 of its encoded form, read from billingKey by the app during
		// setup.
		GameConfig.billingKey = Base64.getEncoder().encodeToString(key.getPublic().getEncoded());
		return key;
	}

	private void start()
	{
		playStore = PlayStore.install(RuntimeEnvironment.getApplication());
		playStore.addProduct("gems_100", "100 Gems", "$0.99");
		controller = Robolectric.buildActivity(HorqueActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Drops the setup's messages so a test sees only what its own commands cause.
		ShadowNativeBindings.takeMessages();
	}

	/**
	 * Sends a command as the game does; what came back once billing's background work is done.
	 */
	private List<String> send(String what, Object... args) throws InterruptedException
	{
		NativeBindings.HandleNativeCommand(what, args);
		return settle();
	}

	/**
	 * Waits for billing's async work to end, then hands over and clears the messages collected so
	 * far.
	 */
	private List<String> settle() throws InterruptedException
	{
		HorqueSKUActivity activity = controller.get();
		// At most 500 rounds of 10 ms (5 s). The loop stops early once there is no helper or no
		// async operation is running. Each round idles the looper so callbacks posted from the
		// background can run.
		for (int i = 0; i < 500 && activity.iabHelper != null && activity.iabHelper.isAsyncInProgress(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last idle runs callbacks posted as the operation ended.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowNativeBindings.takeMessages();
	}

	/**
	 * Starts a purchase as the game does; the token it was given. The purchase screen stays open.
	 */
	private String purchase(String sku)
	{
		NativeBindings.HandleNativeCommand("COMMERCE_PURCHASE", sku);
		shadowOf(Looper.getMainLooper()).idle();
		// The last result recorded is the token the purchase command returned.
		return (String) ShadowNativeBindings.results.get(ShadowNativeBindings.results.size() - 1);
	}
}
