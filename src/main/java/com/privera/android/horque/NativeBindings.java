/*
 * Carries commands from native code to the activity and declares the native entry points.
 * HandleNativeCommand packs the name and arguments into a Bundle with makeBundle and wraps it in a
 * CommandRunnable. If the caller is already on the main thread, the runnable runs directly.
 * Otherwise it is posted to the main thread and the caller blocks on its latch until it has run.
 * HorqueActivity also uses makeBundle to build its own Helios events.
 */
package com.privera.android.horque;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * The JNI bridge to libhorque. The game sends its commands through HandleNativeCommand; the Java
 * side answers with SendNativeMessage (events) and PostNativeResult (the answer to the command in
 * flight), and leaves values for the game in the static fields.
 */
public class NativeBindings
{
	// Values the game reads
	public static String fcmRegId = "";
	public static String deviceId = "";
	public static String imei = "";
	public static StringBuilder deepLinkBuffer = new StringBuilder();

	public static native void SendNativeMessage(String what, Object... args);

	public static native void PostNativeResult(boolean result);

	public static native void PostNativeResult(int result);

	public static native void PostNativeResult(String result);

	public static native String GetUUID();

	public static native boolean IsDevServer();

	public static native void GoogleGameServicesSignedIn(String playerId, String displayName);

	public static native void GoogleGameServicesSignedOut();

	/**
	 * Called by the game to send a command. Integer, Boolean, Double and String arguments become
	 * "arg0", "arg1" and so on. The command runs on the UI thread, and this returns once it has
	 * run, so an answer posted with PostNativeResult is there when it returns. False when no
	 * activity is alive or no handler took the command.
	 */
	public static boolean HandleNativeCommand(String what, Object... args)
	{
		CommandRunnable command = new CommandRunnable(makeBundle(what, args));
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			command.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(command);
			try
			{
				// If the wait is interrupted, the interrupt flag is set again and the method
				// returns early. handled is then false unless the command had already finished.
				command.done.await();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		return command.handled;
	}

	static Bundle makeBundle(String what, Object... args)
	{
		Bundle b = new Bundle();
		b.putString("what", what);
		for (int i = 0; i < args.length; i++)
		{
			String key = "arg" + i;
			Object arg = args[i];
			// Types are tested in order. A null argument leaves no key and later arguments keep
			// their index: for example, (1, null, "x") gives arg0=1 and arg2="x" with no arg1.
			// Long, Float and other types become strings through toString.
			if (arg instanceof Integer)
				b.putInt(key, (Integer) arg);
			else if (arg instanceof Boolean)
				b.putBoolean(key, (Boolean) arg);
			else if (arg instanceof Double)
				b.putDouble(key, (Double) arg);
			else if (arg != null)
				b.putString(key, arg.toString());
		}
		return b;
	}

	/**
	 * Hands one command to the live activity: now, or later when posted.
	 */
	static class CommandRunnable implements Runnable
	{
		final Bundle command;
		/**
		 * The latch is counted down in a finally block, so a handler that throws still releases
		 * the waiting caller. handled is volatile so that the caller reads the value written on
		 * the main thread.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		volatile boolean handled = false;

		CommandRunnable(Bundle command)
		{
			this.command = command;
		}

		@Override
		public void run()
		{
			HorqueActivity activity = HorqueActivity.getInstance();
			try
			{
				// With no live activity the result is false and nothing is called.
				handled = activity != null && activity.handleCommand(command);
			}
			finally
			{
				done.countDown();
			}
		}
	}
}
