// Stand-in for Swrve's SDK (campaigns, events, push), which can't be had here. It keeps the user,
// the events queued and sent, and the listeners, so that the project's code and its callbacks run.
// An ad zone event shows its in-app message (see InAppMessage).
package com.swrve.sdk;

import android.app.Application;
import android.util.Log;

import com.swrve.sdk.config.a_2;
import com.swrve.sdk.messaging.d;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fa {
    static Fa instance;

    final Application application;
    final int appId;
    final String apiKey;
    final a_2 config;
    String userId;
    d customButtonListener;
    final List<String> queuedEvents = new ArrayList<>();
    final List<String> sentEvents = new ArrayList<>();
    final InAppMessage.ActivityTracker activities = new InAppMessage.ActivityTracker();

    Fa(Application application, int appId, String apiKey, a_2 config) {
        this.application = application;
        this.appId = appId;
        this.apiKey = apiKey;
        this.config = config;
        application.registerActivityLifecycleCallbacks(activities);
    }

    static Fa sdk() {
        if (instance == null) {
            throw new IllegalStateException("Swrve SDK not created");
        }
        return instance;
    }

    /** Queues a named event; an ad zone event triggers its message. */
    public static void a(String name, Map<String, String> payload) {
        Fa sdk = sdk();
        sdk.queuedEvents.add(name);
        if (name.startsWith(InAppMessage.AD_ZONE)) {
            new InAppMessage(name.substring(InAppMessage.AD_ZONE.length())).show(sdk.activities.resumed);
        }
        if (na.level <= Log.VERBOSE) {
            Log.v("SwrveSDK", "event " + name + " " + payload);
        }
    }

    /** Sends the queued events. */
    public static void e() {
        Fa sdk = sdk();
        // Nothing is sent anywhere: the events only move to sentEvents.
        sdk.sentEvents.addAll(sdk.queuedEvents);
        sdk.queuedEvents.clear();
    }

    /** Identifies the user. */
    public static void a(String userId, W callback) {
        Fa sdk = sdk();
        if (userId == null || userId.isEmpty()) {
            callback.a(400, "empty user id");
            return;
        }
        String status = userId.equals(sdk.userId) ? "existing" : "new";
        sdk.userId = userId;
        callback.a(status, sdk.appId + "-" + userId);
    }

    /** Sets the in-app message custom button listener. */
    public static void a(d listener) {
        sdk().customButtonListener = listener;
    }

    public static List<String> sentEvents() {
        return sdk().sentEvents;
    }
}
