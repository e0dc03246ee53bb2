/*
 * The game's activity, which routes commands and drives the SDK bridges. NativeBindings reaches
 * the live activity through the static instance and calls handleCommand on the main thread.
 * Commands whose names begin with HELIOS_ go to a queue that a Helios worker thread was given.
 * Other commands go to GameMessageHandler, then to each registered BundleHandler. The lifecycle
 * overrides call super first, then forward to the bridges and queue matching Helios events.
 */
package com.privera.android.horque;

import android.content.Intent;
import android.os.Bundle;

import com.privera.android.horque.sdk.CrashlyticsAdapter;
import com.privera.android.horque.sdk.DralatecBridge;
import com.privera.android.horque.sdk.FacebookAdapter;
import com.privera.android.horque.sdk.HeliosEventWorker;
import com.privera.android.horque.sdk.HelpshiftBridge;
import com.privera.android.horque.sdk.KochavaBridge;
import com.privera.android.horque.sdk.SupersonicAdapter;
import com.privera.android.horque.sdk.SwrveAdapter;
import com.privera.libhhganalytics.AnalyticsClient;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The game's activity. It runs the commands the game sends (HorqueSKUActivity's own first, then
 * the registered handlers in order until one takes the command), and creates the SDK bridges and
 * drives their lifecycle.
 */
public class HorqueActivity extends HorqueSKUActivity
{
	private static HorqueActivity instance = null;

	/**
	 * Copy-on-write, so a handler can add or remove itself while handleCommand is looping. The
	 * loop keeps seeing the list as it was when the loop began.
	 */
	private final CopyOnWriteArrayList<BundleHandler> bundleHandlers = new CopyOnWriteArrayList<>();
	private MessageHandler messageHandler;
	private ImageDownloader imageDownloader;
	private HelpshiftBridge helpshiftBridge;
	// Made with the activity, so that errors logged before onCreate are queued for Crashlytics
	private final CrashlyticsAdapter crashlyticsAdapter = new CrashlyticsAdapter();
	private SupersonicAdapter supersonicAdapter;
	private SwrveAdapter swrveAdapter;
	private FacebookAdapter facebookAdapter;
	/**
	 * Filled by queueHelios and handleCommand, and handed to the Helios worker thread when
	 * onCreate starts it.
	 */
	private LinkedBlockingQueue<Bundle> heliosQueue;
	private KochavaBridge kochavaBridge;
	private DralatecBridge dralatecBridge;
	/**
	 * True from a GGS_REQUEST_PERMISSION command until its RestoreSignInAction runs;
	 * isGoogleSignInPending reports it.
	 */
	private boolean googleSignInPending = false;

	/**
	 * The live activity, or null when none is alive.
	 */
	public static HorqueActivity getInstance()
	{
		return instance;
	}

	/**
	 * The activity's own commands, beside HorqueSKUActivity's.
	 */
	class GameMessageHandler extends MessageHandler
	{
		@Override
		protected boolean dispatchMessage(Bundle b)
		{
			String what = b.getString("what");
			if ("DOWNLOAD_IMAGE".equals(what))
			{
				// arg0 is the address, arg1 the target file and arg2 the id the reply quotes
				imageDownloader.enqueueDownload(b.getString("arg0"), new File(b.getString("arg1")), b.getString("arg2"));
				return true;
			}
			else if ("GGS_REQUEST_PERMISSION".equals(what))
			{
				googleSignInPending = true;
				// arg0 must be an ordinal of HORQUE_PERMISSION_TYPE. For example, 0 selects the
				// first constant, and an index past the last constant throws
				// ArrayIndexOutOfBoundsException.
				requestPermission(HORQUE_PERMISSION_TYPE.values()[b.getInt("arg0")], new RestoreSignInAction());
				return true;
			}
			// Anything else falls to MessageHandler's own dispatch. A false result from it sends
			// handleCommand on to the registered handlers.
			return super.dispatchMessage(b);
		}
	}

	/**
	 * Restores the Google sign-in once the user has answered the permission request.
	 */
	class RestoreSignInAction extends DeferredAction
	{
		@Override
		public void run()
		{
			googleSignInPending = false;
			restoreGoogleSignIn();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate runs, so from here on getInstance returns this activity and
		// messageHandler can dispatch.
		instance = this;
		messageHandler = new GameMessageHandler();
		imageDownloader = new ImageDownloader();

		super.onCreate(savedInstanceState);

		crashlyticsAdapter.onCreate(this);

		helpshiftBridge = new HelpshiftBridge();
		helpshiftBridge.onCreate(this, savedInstanceState);
		helpshiftBridge.register();

		supersonicAdapter = new SupersonicAdapter();
		supersonicAdapter.onCreate(this, savedInstanceState);
		swrveAdapter = new SwrveAdapter();
		swrveAdapter.onCreate(this, savedInstanceState);
		facebookAdapter = new FacebookAdapter();
		facebookAdapter.onCreate(this, savedInstanceState);

		// The worker's client needs HELIOS_ON_CREATE before any other Helios command
		heliosQueue = new LinkedBlockingQueue<>();
		// Set before the worker thread starts, so the URL is in place for everything that thread
		// does.
		AnalyticsClient.setServerUrl(GameConfig.heliosUrl);
		new Thread(new HeliosEventWorker(getApplicationContext(), this, GameConfig.heliosAppId, GameConfig.heliosApiKey, heliosQueue), "Helios").start();
		// The queue is first in, first out, so this event stays ahead of every later Helios
		// command.
		queueHelios("HELIOS_ON_CREATE");

		kochavaBridge = new KochavaBridge();
		kochavaBridge.onCreate(this, savedInstanceState);
		kochavaBridge.register();

		dralatecBridge = new DralatecBridge();
		dralatecBridge.onCreate(this, savedInstanceState);
		dralatecBridge.register();

		// The launch intent's DeepLink extra is copied for the game. onNewIntent does the same for
		// intents that arrive later.
		copyDeepLink(getIntent());
		restoreGoogleSignIn();
		getPlayerId();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the intent that first launched the
		// activity.
		setIntent(intent);
		copyDeepLink(intent);
		swrveAdapter.onNewIntent(intent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		kochavaBridge.resume();
		supersonicAdapter.onResume();
		swrveAdapter.onResume();
		queueHelios("HELIOS_ON_RESUME");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		kochavaBridge.pause();
		supersonicAdapter.onPause();
		swrveAdapter.onPause();
		queueHelios("HELIOS_ON_PAUSE");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		swrveAdapter.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		supersonicAdapter.detachFromActivity();
		swrveAdapter.onDestroy();
		queueHelios("HELIOS_ON_DESTROY");
		// Clears instance only while it still points here, so a newer activity that was created
		// before this one was destroyed keeps its place.
		if (instance == this)
		{
			instance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs one command from the game. True when something took it.
	 */
	public boolean handleCommand(Bundle command)
	{
		String what = command.getString("what");
		// Any HELIOS_ command is queued and reported as taken at once, whatever the worker later
		// does with it, so no handler ever sees it. A null what skips this check and goes on to
		// dispatch.
		if (what != null && what.startsWith("HELIOS_"))
		{
			heliosQueue.add(command);
			return true;
		}
		if (messageHandler.dispatchMessage(command))
		{
			return true;
		}
		// The first handler to return true wins, so registration order decides which handler gets
		// a command.
		for (BundleHandler handler : bundleHandlers)
		{
			if (handler.handle(command))
			{
				return true;
			}
		}
		return false;
	}

	private void queueHelios(String what)
	{
		// makeBundle with no arguments gives a bundle that holds only what.
		heliosQueue.add(NativeBindings.makeBundle(what));
	}

	private void copyDeepLink(Intent intent)
	{
		String deepLink = intent != null ? intent.getStringExtra("DeepLink") : null;
		// The shared buffer is replaced, not appended to. An intent without the extra leaves the
		// previous link in place.
		if (deepLink != null)
		{
			NativeBindings.deepLinkBuffer.setLength(0);
			NativeBindings.deepLinkBuffer.append(deepLink);
		}
	}

	@Override
	public void logError(int severity, String tag, String message)
	{
		crashlyticsAdapter.log(severity, tag, message);
	}

	@Override
	public boolean isGoogleSignInPending()
	{
		return googleSignInPending;
	}

	@Override
	public void addBundleHandler(BundleHandler bundleHandler)
	{
		// Each handler is kept once, whichever of the three add methods registers it, so it never
		// runs twice for one command.
		bundleHandlers.addIfAbsent(bundleHandler);
	}

	@Override
	public void removeBundleHandler(BundleHandler bundleHandler)
	{
		bundleHandlers.remove(bundleHandler);
	}

	/**
	 * addHandler and registerHandler both just call addBundleHandler.
	 */
	public void addHandler(BundleHandler bundleHandler)
	{
		addBundleHandler(bundleHandler);
	}

	public void registerHandler(BundleHandler bundleHandler)
	{
		addBundleHandler(bundleHandler);
	}
}
