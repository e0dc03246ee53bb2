/*
 * Application class that prepares the process before any activity runs. Its static initializer
 * constructs GameConfigLoader, then loads the native libraries. attachBaseContext installs
 * MultiDex. onCreate installs both Helpshift bridges and starts the Swrve adapter.
 */
package com.privera.android.horque;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.privera.android.horque.sdk.HelpshiftBridge;
import com.privera.android.horque.sdk.NoopHelpshiftBridge;
import com.privera.android.horque.sdk.SwrveAdapter;

public class HorqueApplication extends Application {

	///////////////////////////////////////////////////////////////////
	// Static Constructor - Loads native library
	///////////////////////////////////////////////////////////////////
	static 
	{
		new GameConfigLoader();
		
		// The MGD library is optional
		try
		{
			// A missing MGD library is swallowed here; the next three loads are not wrapped, so if
			// any of them is absent, class initialization fails and startup stops.
			System.loadLibrary("MGD");
		}
		catch (UnsatisfiedLinkError e) 
		{
		}
		
		System.loadLibrary("fmod");
		System.loadLibrary("fmodstudio");
		System.loadLibrary("horque");
	}
	
	///////////////////////////////////////////////////////////////////
	// Class Methods
	///////////////////////////////////////////////////////////////////
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing here, before onCreate, lets classes in the secondary dex files load in
		// onCreate and later.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		HelpshiftBridge.install(this);
		NoopHelpshiftBridge.install(this);

		SwrveAdapter.initSdk(this);
	}
}
