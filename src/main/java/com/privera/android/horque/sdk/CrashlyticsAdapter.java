/*
 * Bridges logging calls and native messages to the Crashlytics SDK. onCreate starts the SDK,
 * replays anything log and setKey buffered, and registers the adapter with the activity. After
 * that, handle routes keyword bundles to log, to setKey, to the user id setter and to two level
 * events.
 */
package com.privera.android.horque.sdk;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.HorqueActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues logs and custom keys until onCreate runs, then forwards them directly if the SDK started
 * (and drops them if it did not). SDK errors are logged rather than thrown.
 */
public class CrashlyticsAdapter implements BundleHandler {
	/**
	 * Stays null until onCreate. log and setKey use the null to tell "before onCreate" apart from
	 * "after a failed start".
	 */
	private HorqueActivity activity = null;
	/**
	 * Set only when the start call returns without throwing, and never reset.
	 */
	private Boolean initialized = false;
	
	/**
	 * Holds entries in call order. It is emptied at the end of onCreate whether or not the start
	 * succeeded.
	 */
	private List<CrashlyticsLogEntry> pendingLogs = new ArrayList<>();
		
	public void onCreate(HorqueActivity activity) 
	{
		try
		{
			io.fabric.sdk.android.f.a(activity, new com.crashlytics.android.a_2(), new com.crashlytics.android.ndk.c());
			// Set before the flush, so flushed entries go straight to the SDK. If one entry
			// throws, the catch runs and the clear below drops the rest.
			initialized = true;
			
			// Flush anything that happened before init
			for(CrashlyticsLogEntry entry : pendingLogs)
			{
				// Custom keys replay through the two-argument call and logs through the
				// three-argument one, matching setKey and log.
				if(entry.isCustomKey)
					com.crashlytics.android.a_2.a(entry.tag, entry.message);
				else
					com.crashlytics.android.a_2.a(entry.level, entry.tag, entry.message);
			}
		}
		catch(Exception e)
		{
			String message = e.getMessage();
			if (message == null)
				message = "NULL MESSAGE";

			Log.e("Horque", "Crashlytics INIT error: " + message);
		}
		
		pendingLogs.clear();
		this.activity = activity;
		// Registered even when the start failed, so handle still receives messages, but its log
		// and setKey calls then drop their data.
		this.activity.addBundleHandler(this);
	}
	
	class CrashlyticsLogEntry
	{
		public int level;
		public String tag;
		public String message;
		/**
		 * Chooses which call the entry replays with; level is ignored for keys.
		 */
		public Boolean isCustomKey;
		public CrashlyticsLogEntry(int level, String tag, String message, boolean isCustomKey)
		{
			this.level = level;
			this.tag = tag;
			this.message = message;
			this.isCustomKey = isCustomKey;
		}
	}
	
	public void log(int level, String tag, String text)
	{
		try
		{
			if(!initialized)
			{
				// Only what comes before onCreate waits; after a failed init nothing would send it.
				if(activity == null)
					pendingLogs.add(new CrashlyticsLogEntry(level, tag, text, false));
			}
			else
			{
				com.crashlytics.android.a_2.a(level, tag, text);
			}
		}
		catch(Exception e)
		{
			String message = e.getMessage();
			if (message == null)
				message = "NULL MESSAGE";
			
			Log.e("Horque", "Crashlytics LOG error: " + message);
		}
	}

	public void setKey(String keyName, String value)
	{
		try
		{
			if(!initialized)
			{
				// Level 1 is only filler, since custom keys replay without a level.
				if(activity == null)
					pendingLogs.add(new CrashlyticsLogEntry(1, keyName, value, true));
			}
			else
			{
				com.crashlytics.android.a_2.a(keyName, value);
			}
		}
		catch(Exception e)
		{
			String message = e.getMessage();
			if (message == null)
				message = "NULL MESSAGE";
			
			Log.e("Horque", "Crashlytics SET KEY error: " + message);
		}
	}

	@Override
	public boolean handle(Bundle messageBuffer) {

		//Send over a "what" message, an optional list of parameters, and we will find it and handle it here.
		String messageKeyword = messageBuffer.getString("what");
		// A bundle without a "what" string returns false, as any unrecognized keyword does through
		// the default case.
		if(messageKeyword == null) return false;

		boolean hasMessage = true;
		switch(messageKeyword){
			case "CRASHLYTICS_LOG":
				// Always logged at level 1 under the tag Horque.
				log(1, "Horque", messageBuffer.getString("arg0"));
				break;
			case "CRASHLYTICS_SETKEY":
				setKey(messageBuffer.getString("arg0"), messageBuffer.getString("arg1"));
				break;
			case "SET_CRASHLYTICS_USERID":
				// Calls the SDK directly with no queue, unlike log and setKey. Any exception is
				// caught and only logged.
				try
				{
					String userID = messageBuffer.getString("arg0");
					final com.crashlytics.android.a_2 crash = com.crashlytics.android.a_2.o();
					crash.i.b(userID);
				}
				catch(Exception e)
				{
					Log.e("Horque", "Crashlytics SET USERID error");
				}
				break;

			// Use this on level start
			case "CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_START":
				try
				{
					String levelId = messageBuffer.getString("arg0");
					final com.crashlytics.android.answers.b_2 answers = com.crashlytics.android.answers.b_2.o();
					final com.crashlytics.android.answers.C answerEvent = new com.crashlytics.android.answers.C();
					answerEvent.a(levelId);
					answers.a(answerEvent);
				}
				catch(Exception e)
				{
					Log.e("Horque", "Crashlytics CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_START error");
				}
				break;

			// Use this on level end
			case "CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_END":
				try
				{
					String levelId = messageBuffer.getString("arg0");
					// Bundle.getInt and getBoolean return 0 and false for absent keys, so a
					// missing score or flag is sent as 0 or false.
					Integer score = messageBuffer.getInt("arg1");
					boolean success = messageBuffer.getBoolean("arg2");
					final com.crashlytics.android.answers.b_2 answers = com.crashlytics.android.answers.b_2.o();
					final com.crashlytics.android.answers.B answerEvent = new com.crashlytics.android.answers.B();
					answerEvent.a(levelId);
					answerEvent.a(score);
					answerEvent.a(success);
					answers.a(answerEvent);
				}
				catch(Exception e)
				{
					Log.e("Horque", "Crashlytics CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_END error");
				}
				break;

			default:
				hasMessage = false;
		}

		return hasMessage;
	}
}
