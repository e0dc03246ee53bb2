// Stand-in for Swrve's in-app messages (see com.swrve.sdk.Fa): the campaign of an ad zone event
// ("client.adzone.<zone>") shows a plain dialog over the activity in front. Its one button is the
// message's custom button, whose action is the zone; pressing it calls the custom button listener.
package com.swrve.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

final class InAppMessage implements DialogInterface.OnClickListener {
    static final String AD_ZONE = "client.adzone.";

    final String action;

    InAppMessage(String action) {
        this.action = action;
    }

    void show(Activity activity) {
        if (activity == null) {
            Log.w("SwrveSDK", "no activity to show the message of " + AD_ZONE + action);
            return;
        }
        new AlertDialog.Builder(activity).setMessage("Swrve message for ad zone " + action)
                .setPositiveButton(action, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Fa.instance.customButtonListener != null) {
            Fa.instance.customButtonListener.a(action);
        }
    }

    /** Follows the activity in front, which messages show over. */
    static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        Activity resumed;

        @Override
        public void onActivityResumed(Activity activity) {
            resumed = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumed == activity) {
                resumed = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
