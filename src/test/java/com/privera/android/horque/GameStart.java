/*
 * run sets up the program's surroundings and then plays the command file. It installs PlayStore
 * with the products file and starts the analytics, tracker and support servers on the ports in
 * GameConfig's URLs. Device lines are handled in place, and the game is started lazily by the
 * first line that needs it. After each line, pass lets time run and report prints only what
 * changed since the last report. It does so against the counters and last values kept in the
 * fields. screen, dialog and permissionRequest carry what report found over to the later lines
 * that act on it.
 */
package com.privera.android.horque;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.kochava.server.KochavaServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program's start (see README): boots HorqueApplication and HorqueActivity in Robolectric and
 * plays the game's part. It sends the commands of a text file (-Dhorque.commands) through
 * NativeBindings.HandleNativeCommand, the entry libhorque calls, and prints what the Java side hands
 * back to the game, the notifications posted, the activities started and the warnings logged.
 *
 * A line is a command, "what arg ...": i:5 is an int, b:true a boolean, d:1.5 a double, anything
 * else a string; "quoted text" keeps its spaces. Lines that play the device's part instead:
 * "account NAME" (a Google account, before the game starts), "serve DIR" (a folder served on
 * loopback; ${server} in later lines is its address), "push KEY VALUE ..." (a push message),
 * "permissions grant|deny" (the answer to the last permission request), "press" (the player presses
 * the button of the dialog shown), "back" (the player leaves the activity that the app started for a
 * result), "wait MS" (time passes), "finish" (the activity is closed), "pause" and "resume" (the
 * player leaves the game and comes back), "referrer TEXT" (Play hands over the install referrer).
 * The support SDK's screens open when the app starts them; on the one in front, "screen" prints
 * what it shows, "tap TEXT" taps what shows that text, "type ID TEXT" types into a field (by its id's
 * name) and "close" is the back key; "support TEXT" is support's answer in the newest conversation
 * (the backend stand-in's). "#" starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	/**
	 * A token is either a double-quoted run, taken without its quotes, or a run of non-space
	 * characters; an unclosed quote falls to the second form and keeps the quote mark.
	 */
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	// Framework tags whose warnings say nothing about the game
	private static final List<String> QUIET_TAGS = Arrays.asList("OverlayConfig", "MultiDex", "WindowOnBackDispatcher");

	private Application app;
	private ActivityController<HorqueActivity> controller;
	/**
	 * The address of the last folder served; until a serve line, ${server} is replaced with
	 * nothing.
	 */
	private String server = "";
	/**
	 * Counts already printed, so report prints only the notifications and log lines added since.
	 */
	private int notificationsSeen = 0;
	private int logsSeen = 0;
	/**
	 * The last printed values; report prints these only when they change.
	 */
	private String deepLink = "";
	private String fcmRegId = "";
	/**
	 * The last permission request that report found; a permissions line answers it, so one must
	 * have been seen first.
	 */
	private Intent permissionRequest;
	/**
	 * The support SDK activity in front, built by openScreen; it is null again once close finishes
	 * it.
	 */
	private ActivityController<? extends Activity> screen;
	/**
	 * The dialog last printed, compared by identity with the newest one.
	 */
	private AlertDialog dialog = null;
	private standin.SupportBackend support;

	@Test
	public void run() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		PlayStore.install(app, new File(System.getProperty("horque.products", "examples/products.txt")));
		// Ports come from the app's own configured URLs, so the app reaches these servers without
		// other changes.
		com.privera.libhhganalytics.backend.AnalyticsBackend.start(java.net.URI.create(GameConfig.heliosUrl).getPort());
		// The port is whatever follows the last colon of kochavaHost.
		KochavaServer.start(Integer.parseInt(GameConfig.kochavaHost.substring(GameConfig.kochavaHost.lastIndexOf(':') + 1)));
		// The greedy pattern removes everything up to the last colon, leaving the port.
		support = standin.SupportBackend.start(Integer.parseInt(GameConfig.helpshiftDomain.replaceAll(".*:", "")));
		support.addFaqs(new File(System.getProperty("horque.faqs", "examples/faqs.txt")));
		File file = new File(System.getProperty("horque.commands", "examples/commands.txt"));
		for (String line : Files.readAllLines(file.toPath()))
		{
			// ${server} is replaced before splitting, so the served address can also appear inside
			// quoted arguments.
			line = line.replace("${server}", server).trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			List<String> words = split(line);
			String word = words.get(0);
			// account, serve and referrer are handled before the game is started, and they are
			// neither echoed nor reported.
			if (word.equals("account"))
			{
				shadowOf(AccountManager.get(app)).addAccount(new Account(words.get(1), "com.google"));
				continue;
			}
			if (word.equals("serve"))
			{
				server = serve(new File(words.get(1)));
				continue;
			}
			if (word.equals("referrer"))
			{
				app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", words.get(1)));
				// Only time passes for the referrer; its effects show in the next report.
				pass(0);
				continue;
			}
			// Any other line starts the game first, except push, so a push can arrive while no
			// game is running.
			if (controller == null && !word.equals("push"))
				start();
			System.out.println("> " + line);
			// In the chain below, press clicks the newest dialog's positive button. back answers
			// the next activity started for a result as canceled, with no data. type finds the
			// view by its id's name in the screen's package, and that view must be a TextView.
			// support answers in the last conversation in the backend's list. Any word not matched
			// goes to the game.
			if (word.equals("push"))
				push(words);
			else if (word.equals("permissions"))
				answerPermissions(words.get(1).equals("grant"));
			else if (word.equals("press"))
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			else if (word.equals("back"))
			{
				ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
				shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
			}
			else if (word.equals("screen"))
				printScreen(screen.get().getWindow().getDecorView());
			else if (word.equals("tap"))
				tap(screen.get().getWindow().getDecorView(), words.get(1));
			else if (word.equals("type"))
				((TextView) screen.get().findViewById(screen.get().getResources().getIdentifier(words.get(1), "id", screen.get().getPackageName()))).setText(words.get(2));
			else if (word.equals("close"))
				closeScreen();
			else if (word.equals("support"))
				support.addAgentMessage(support.conversations.get(support.conversations.size() - 1), words.get(1));
			else if (word.equals("wait"))
				pass(Long.parseLong(words.get(1)));
			else if (word.equals("pause"))
				controller.pause();
			else if (word.equals("resume"))
				controller.resume();
			else if (word.equals("finish"))
			{
				// A full teardown; the next line that needs the game starts a new instance.
				controller.pause().stop().destroy();
				controller = null;
			}
			else
			{
				// Each word goes through parse after quotes are stripped, so a quoted "i:5" is
				// still passed as an int.
				Object[] args = new Object[words.size() - 1];
				for (int i = 1; i < words.size(); i++)
					args[i - 1] = parse(words.get(i));
				// The return value shows whether the Java side took the command.
				boolean handled = NativeBindings.HandleNativeCommand(word, args);
				System.out.println("  handled: " + handled);
			}
			// Every echoed line gets at least 50 ms of time and a report.
			pass(0);
			report();
		}
	}

	/**
	 * Sets up HorqueActivity's full lifecycle and prints what the game's start caused.
	 */
	private void start()
	{
		System.out.println("> (the game starts)");
		controller = Robolectric.buildActivity(HorqueActivity.class).setup();
		pass(0);
		report();
	}

	private void push(List<String> words)
	{
		Bundle data = new Bundle();
		// Words are taken as KEY VALUE pairs; a last key without a value is dropped.
		for (int i = 1; i + 1 < words.size(); i += 2)
			data.putString(words.get(i), words.get(i + 1));
		// Built through Robolectric so the service's creation has run before it gets the message.
		GcmReceiver receiver = Robolectric.setupService(GcmReceiver.class);
		receiver.onMessageReceived(new RemoteMessage(data));
	}

	// Answers the permission dialog the way Android does: as the result of its activity
	private void answerPermissions(boolean grant)
	{
		// Uses the request intent that report kept; the names asked for come from its extra.
		String[] asked = permissionRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[asked.length];
		for (int i = 0; i < asked.length; i++)
		{
			results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			if (grant)
				shadowOf(app).grantPermissions(asked[i]);
		}
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		// Delivered as the result for the request intent itself, which is how the activity started
		// it.
		shadowOf(controller.get()).receiveResult(permissionRequest, Activity.RESULT_OK, answer);
	}

	// Lets time pass: background threads run in real time, the main looper's clock moves on
	private void pass(long millis) 
	{
		// Even a wait of 0 runs for at least 50 ms, idling the main looper every 10 ms so
		// callbacks from background threads run as they arrive.
		long end = System.currentTimeMillis() + Math.max(millis, 50);
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait early and skips moving the looper's clock.
				return;
			}
		}
		while (System.currentTimeMillis() < end);
		// Then the looper's clock moves by the time asked, running delayed posts that fall due:
		// "wait 1000" is about a second of real polling, then 1000 ms on the clock.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Prints what changed since the last report and hands the new support screens and permission
	 * requests to the fields that later lines use.
	 */
	private void report()
	{
		// takeMessages empties the collected messages; results are cleared by hand just below.
		for (String message : ShadowNativeBindings.takeMessages())
			System.out.println("  message: " + message);
		for (Object result : ShadowNativeBindings.results)
			System.out.println("  result: " + result);
		ShadowNativeBindings.results.clear();
		// Compared as text, so the deep link is printed only when it changes.
		if (!deepLink.equals(NativeBindings.deepLinkBuffer.toString()))
		{
			deepLink = NativeBindings.deepLinkBuffer.toString();
			System.out.println("  deepLinkBuffer: " + deepLink);
		}
		if (!fcmRegId.equals(NativeBindings.fcmRegId))
		{
			fcmRegId = NativeBindings.fcmRegId;
			System.out.println("  fcmRegId: " + fcmRegId);
		}
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Only notifications past notificationsSeen are new, since earlier ones were printed by an
		// earlier report.
		for (int i = notificationsSeen; i < notifications.size(); i++)
		{
			Bundle extras = notifications.get(i).extras;
			System.out.println("  notification: " + extras.getString(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		notificationsSeen = notifications.size();
		// A different newest dialog means a new one has appeared; its message is printed once.
		if (ShadowAlertDialog.getLatestAlertDialog() != dialog)
		{
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		}
		Intent started;
		// Takes every started activity. A permission request is kept for the next permissions
		// line, and a support SDK activity becomes the screen in front.
		while ((started = shadowOf(app).getNextStartedActivity()) != null)
		{
			System.out.println("  activity started: " + started + " " + started.getExtras());
			if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()))
				permissionRequest = started;
			else if (started.getComponent() != null && started.getComponent().getClassName().startsWith("com.helpshift."))
				openScreen(started);
		}
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (int i = logsSeen; i < logs.size(); i++)
		{
			ShadowLog.LogItem item = logs.get(i);
			// Warnings and errors only, leaving out QUIET_TAGS.
			if (item.type >= android.util.Log.WARN && !QUIET_TAGS.contains(item.tag))
				System.out.println("  log " + item.tag + ": " + item.msg);
		}
		logsSeen = logs.size();
	}

	// The support SDK's own screens open as Android would open them; the others are only printed
	private void openScreen(Intent intent)
	{
		try
		{
			// Only one screen is kept, so the one before is torn down first.
			if (screen != null)
				screen.pause().stop().destroy();
			// Built with the started intent, so its extras reach the activity.
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		}
		catch (ClassNotFoundException e)
		{
			// A started class missing from the classpath stops the run.
			throw new IllegalStateException(e);
		}
	}

	// The player leaves the screen in front with the back key
	private void closeScreen()
	{
		screen.get().onBackPressed();
		pass(0);
		// Back may only move within the screen; the activity is torn down only if it is finishing.
		if (screen.get().isFinishing())
		{
			screen.pause().stop().destroy();
			screen = null;
		}
	}

	// Prints the texts the player sees on the screen in front
	private static void printScreen(View view)
	{
		// Hidden views and everything under them are skipped.
		if (!view.isShown())
			return;
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			// The text if there is any, else the hint in parentheses, else nothing: an empty field
			// with the hint Email prints (Email).
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.isEmpty())
				System.out.println("  screen: " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printScreen(((ViewGroup) view).getChildAt(i));
	}

	// The player taps what shows this text (the view, or the nearest that takes taps around it)
	private static boolean tap(View view, String text)
	{
		if (!view.isShown())
			return false;
		// The whole text must match exactly.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
		{
			View target = view;
			// Walks up to the nearest clickable ancestor. If none is clickable, it clicks the
			// topmost view reached. A false result from performClick lets the search go on to
			// later matches.
			while (!target.isClickable() && target.getParent() instanceof View)
				target = (View) target.getParent();
			return target.performClick();
		}
		// Depth-first: the first visible match whose click runs a listener ends the search.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (tap(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Splits a line by TOKEN; "" gives an empty word.
	 */
	private static List<String> split(String line)
	{
		List<String> words = new ArrayList<>();
		Matcher m = TOKEN.matcher(line);
		while (m.find())
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		return words;
	}

	private static Object parse(String word)
	{
		// Boolean.valueOf gives true only for "true" in any case. A bad number throws
		// NumberFormatException and ends the run.
		if (word.startsWith("i:"))
			return Integer.valueOf(word.substring(2));
		if (word.startsWith("b:"))
			return Boolean.valueOf(word.substring(2));
		if (word.startsWith("d:"))
			return Double.valueOf(word.substring(2));
		return word;
	}

	private static String serve(final File dir) throws IOException
	{
		// Loopback only, on a port the OS picks; the address returned replaces ${server} in later
		// lines.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", new FileHandler(dir));
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	static class FileHandler implements HttpHandler
	{
		final File dir;

		FileHandler(File dir)
		{
			this.dir = dir;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException
		{
			// The request path is resolved under dir. Anything that is not a regular file, a
			// directory included, gets a 404 with no body.
			File file = new File(dir, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// An empty file gets 200 with length -1, so it too is sent without a body.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
