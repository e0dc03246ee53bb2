package com.privera.android.horque;

import android.content.Intent;
import android.os.Bundle;

import com.privera.android.horque.sdk.DralatecBridge;
import com.privera.android.horque.sdk.HelpshiftBridge;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's activity. It runs the commands the game sends (HorqueSKUActivity's own first, then
 * the registered handlers in order until one takes the command), and creates the SDK bridges and
 * drives their lifecycle.
 */
public class HorqueActivity extends HorqueSKUActivity
{
	private static HorqueActivity instance = null;

	private final CopyOnWriteArrayList<BundleHandler> bundleHandlers = new CopyOnWriteArrayList<>();
	private MessageHandler messageHandler;
	private ImageDownloader imageDownloader;
	private HelpshiftBridge helpshiftBridge;
	private DralatecBridge dralatecBridge;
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
				requestPermission(HORQUE_PERMISSION_TYPE.values()[b.getInt("arg0")], new RestoreSignInAction());
				return true;
			}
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
		instance = this;
		messageHandler = new GameMessageHandler();
		imageDownloader = new ImageDownloader();

		super.onCreate(savedInstanceState);

		helpshiftBridge = new HelpshiftBridge();
		helpshiftBridge.onCreate(this, savedInstanceState);
		helpshiftBridge.register();

		dralatecBridge = new DralatecBridge();
		dralatecBridge.onCreate(this, savedInstanceState);
		dralatecBridge.register();

		copyDeepLink(getIntent());
		restoreGoogleSignIn();
		getPlayerId();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		copyDeepLink(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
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
		if (messageHandler.dispatchMessage(command))
		{
			return true;
		}
		for (BundleHandler handler : bundleHandlers)
		{
			if (handler.handle(command))
			{
				return true;
			}
		}
		return false;
	}

	private void copyDeepLink(Intent intent)
	{
		String deepLink = intent != null ? intent.getStringExtra("DeepLink") : null;
		if (deepLink != null)
		{
			NativeBindings.deepLinkBuffer.setLength(0);
			NativeBindings.deepLinkBuffer.append(deepLink);
		}
	}

	@Override
	public boolean isGoogleSignInPending()
	{
		return googleSignInPending;
	}

	@Override
	public void addBundleHandler(BundleHandler bundleHandler)
	{
		bundleHandlers.addIfAbsent(bundleHandler);
	}

	@Override
	public void removeBundleHandler(BundleHandler bundleHandler)
	{
		bundleHandlers.remove(bundleHandler);
	}

	public void addHandler(BundleHandler bundleHandler)
	{
		addBundleHandler(bundleHandler);
	}

	public void registerHandler(BundleHandler bundleHandler)
	{
		addBundleHandler(bundleHandler);
	}
}
