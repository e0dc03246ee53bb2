package com.privera.android.horque.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.kochava.android.tracker.ReferralCapture;

import java.util.HashMap;

/**
 * Wraps the tracker and answers KOCHAVA_GET_DEVICE_ID. resume and pause need onCreate to have run,
 * because tracker is created there.
 */
public class KochavaBridge implements BundleHandler
{
    private HorqueActivity activity = null;
    private com.kochava.android.tracker.Tracker tracker = null;
    
    public KochavaBridge()
    {
        
    }

    public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
	    this.activity = activity;
	    this.activity.addHandler(this);

	    HashMap<String, Object> kochavaConfig = new HashMap<String, Object>();
	    // The config carries the app id and the server's host from GameConfig.
	    kochavaConfig.put(com.kochava.android.tracker.Tracker.ConfigKey.APP_ID, GameConfig.kochavaAppId);
	    kochavaConfig.put(com.kochava.android.tracker.Tracker.ConfigKey.HOST, GameConfig.kochavaHost);

	    tracker = new com.kochava.android.tracker.Tracker(this.activity, kochavaConfig);
    }

    public void register()
    {
	    activity.registerHandler(this);
    }

    public void resume()
    {
	    tracker.resume();
    }

    public void pause()
    {
	    tracker.pause();
    }

    public void onReferralReceived(Context context, Intent intent)
    {
	    // A fresh ReferralCapture is built for every referral intent.
	    new ReferralCapture().onReceive(context, intent);
    }

    /**
     * Returns an empty string until onCreate has created tracker.
     */
    public String getDeviceId()
    {
        if (tracker != null)
        {
            return com.kochava.android.tracker.Tracker.getDeviceId();
        }
        else
        {
            return "";
        }
    }

    /** handle()
    *   Handles a message bundle keyed by "what".
    *   @return True if I handled the message, false if I did not handle the message.
    */
    @Override
    public boolean handle(Bundle bundle)
    {
        String what = bundle.getString("what");

        if (what == null)
        {
            return false;
        }
        switch (what)
        {
            case "KOCHAVA_GET_DEVICE_ID":
                NativeBindings.PostNativeResult(getDeviceId());
                break;
            default:
                return false;
        }
        return true;
    }
}
