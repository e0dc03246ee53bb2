package com.privera.android.horque.sdk;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.dralatec.traceback.DralatecConfig;
import com.dralatec.traceback.DralatecTraceback;

/**
 * Answers DRALATEC_INIT and DRALATEC_SET_USER_CONSENT. debugEnabled is a constant true, so log always
 * writes.
 */
public class DralatecBridge implements BundleHandler
{
    private HorqueActivity activity;
    public DralatecBridge()
    {
        activity = null;
        // Starts empty, so the first init with a non-empty id proceeds, while an init with an
        // empty id is treated as already done.
        userId = "";
    }

    private final String logTag = "HHSOOMLA";
    private final boolean debugEnabled = true;
    private String userId;
    // The user's latest choice, granted until DRALATEC_SET_USER_CONSENT says otherwise.
    private boolean userConsent = true;
    private void log(String message)
    {
        if (debugEnabled)
        {
            Log.d(logTag, message);
        }
    }

    public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
        log("AndroidDralatec.OnCreate()");
        this.activity = activity;
        this.activity.addHandler(this);
    }

    public void register()
    {
        activity.registerHandler(this);
    }

    public void initialize(String userId)
    {
        // Initialize Dralatec cross-platform Traceback.
        log("AndroidDralatec.Init()");
        // A repeated init with the same user id is a no-op; a different id initialises Traceback
        // again.
        if (this.userId.equals(userId))
        {
            log("Already initialized");
            return;
        }
        String url = GameConfig.dralatecUrl;
        if (NativeBindings.IsDevServer())
        {
            url = GameConfig.dralatecDevUrl;
        }
        // userId is stored only after this check, so an init that failed for lack of an activity
        // can be retried with the same id.
        if (activity == null)
        {
            log("AndroidDralatec.Init() - FAILED mActivity == null");
            return;
        }
        this.userId = userId;

        DralatecConfig trbConfig = new DralatecConfig.Builder()
                .setTestMode(false)
                .setUserId(userId)
                .build();

        DralatecTraceback.getInstance().initialize(activity, url, trbConfig);
        // Every init passes on the user's latest consent, so a withdrawal outlasts a new user id.
        DralatecTraceback.getInstance().setUserConsent(this.userConsent);
    }

    public void setUserConsent(boolean userConsent)
    {
        log("AndroidDralatec.SetUserConsent()");
        this.userConsent = userConsent;
        DralatecTraceback.getInstance().setUserConsent(userConsent);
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
            case "DRALATEC_INIT":
                log("Init");
                String userId = bundle.getString("arg0");
                initialize(userId);
                break;
            case "DRALATEC_SET_USER_CONSENT":
                log("SetUserConsent");
                // A missing arg0 reads as false and withdraws consent.
                boolean userConsent = bundle.getBoolean("arg0");
                setUserConsent(userConsent);
                break;
            default:
                return false;
        }
        return true;
    }
}
