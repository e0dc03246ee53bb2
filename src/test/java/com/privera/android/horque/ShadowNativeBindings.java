/*
 * Stands in for the native library behind NativeBindings, so tests can see what the Java side
 * sends to the game. SendNativeMessage turns a name and its arguments into one string in messages.
 * The PostNativeResult overloads append raw values to results. The sign-in hooks go through
 * SendNativeMessage, so they show up as ordinary messages. Tests read messages with takeMessages,
 * which empties the list, and call reset in their setup to clear both lists and the dev-server
 * flag.
 */
package com.privera.android.horque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Plays libhorque's side of NativeBindings: keeps what the Java side hands to the game.
 */
@Implements(NativeBindings.class)
public class ShadowNativeBindings
{
	/**
	 * Each add and each drain locks this list, so messages sent from other threads arrive whole
	 * and in order.
	 */
	public static final List<String> messages = new ArrayList<>();
	/**
	 * Keeps replies in the order they were posted, boxed as Boolean, Integer or String, and
	 * nothing else clears it except reset or a test calling clear.
	 */
	public static final List<Object> results = new ArrayList<>();
	public static boolean devServer = false;

	@Implementation
	protected static void SendNativeMessage(String what, Object... args)
	{
		synchronized (messages)
		{
			// Deep rendering also shows nested arrays by their contents. For example,
			// ("FACEBOOK_LOGGED_IN", true, false) becomes "FACEBOOK_LOGGED_IN [true, false]",
			// while a call with no arguments keeps the bare name.
			messages.add(args.length == 0 ? what : what + " " + Arrays.deepToString(args));
		}
	}

	@Implementation
	protected static void PostNativeResult(boolean result)
	{
		results.add(result);
	}

	@Implementation
	protected static void PostNativeResult(int result)
	{
		results.add(result);
	}

	@Implementation
	protected static void PostNativeResult(String result)
	{
		results.add(result);
	}

	@Implementation
	protected static String GetUUID()
	{
		// Each call returns a fresh random value, so tests cannot expect the same id twice.
		return UUID.randomUUID().toString();
	}

	@Implementation
	protected static boolean IsDevServer()
	{
		return devServer;
	}

	@Implementation
	protected static void GoogleGameServicesSignedIn(String playerId, String displayName)
	{
		// Shows up as "GoogleGameServicesSignedIn [playerId, displayName]".
		SendNativeMessage("GoogleGameServicesSignedIn", playerId, displayName);
	}

	@Implementation
	protected static void GoogleGameServicesSignedOut()
	{
		SendNativeMessage("GoogleGameServicesSignedOut");
	}

	/** The messages so far, emptied. */
	public static List<String> takeMessages()
	{
		synchronized (messages)
		{
			// The copy and the clear happen under the same lock, so a message added between them
			// cannot be lost.
			List<String> taken = new ArrayList<>(messages);
			messages.clear();
			return taken;
		}
	}

	@Resetter
	public static void reset()
	{
		// Clears the messages through takeMessages so that the clearing holds the list's lock.
		takeMessages();
		results.clear();
		devServer = false;
	}
}
