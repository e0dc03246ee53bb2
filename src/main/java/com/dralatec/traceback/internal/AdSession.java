/*
 * Holds every component of one SDK run and is filled in step by step. start records the user, url
 * and debug flag once and registers the activity tracker. It then posts a device-id fetch to a
 * worker, whose UidReadyHandler leads to startInitializer, which posts SdkInitializer to build the
 * components and hand them over through the static setters. Until each setter has run, its getter
 * returns null, and initAgent, notifyStarted and shutdown assume their component exists. The
 * static helpers take the session as an argument so other classes in the package can reach its
 * private fields.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * One run of the SDK: what {@link SdkInitializer} builds, and how it starts. Starting takes the
 * backend url and the user and hooks the activity lifecycle; the initializer builds the settings,
 * the value registry, the uploader and the connector manager.
 */
public final class AdSession {

    private final ConnectorState options = new ConnectorState();
    private final LookupStrings config = new LookupStrings();
    private boolean started;
    private boolean debugMode;
    private boolean consent;
    private Context appContext;
    private NetworkClient networkClient;
    private AsyncStorage storage;
    private SettingsStore settingsStore;
    private ValueRegistry valueRegistry;
    private AdRequester adRequester;
    private ConnectorManager connectorManager;
    private TrackerBase adapter;

    /** Starts the session for the activity's app, or takes the new user of a started one. */
    public final synchronized void start(Activity activity, String url, String userId, boolean testMode) {
        // Runs before the started check, so a repeated start only replaces the user id in the
        // connector state.
        options.setUrl(userId);
        if (started) {
            return;
        }
        // Set under the lock before any work is posted, so a second call returns even while
        // initialization is still running.
        started = true;
        config.setPrimary(url);
        options.setDebugMode(testMode);
        // The activity tracker is registered with the launching activity before the worker starts.
        ActivityTracker.getInstance().register(activity.getApplication(), activity);
        Application app = activity.getApplication();
        BackgroundExecutor.postToWorker(new UidFetchRunnable(this, app, new UidReadyHandler(this, app, activity, activity.getLocalClassName(), testMode, true, testMode, true)));
    }

    /** The user's consent; the settings store takes it once it exists. */
    public final synchronized void setUserConsent(boolean userConsent) {
        // Kept even while no settings store exists; setSettingsStore copies it in, so the two
        // calls may come in either order.
        consent = userConsent;
        if (settingsStore != null) {
            settingsStore.setUserConsent(userConsent);
        }
    }

    /** The backend took a batch: connector load errors not reported yet are sent once. */
    static void reportLoadFailures(AdSession session) {
        // Returns quietly while the connector manager is not set.
        if (session.connectorManager == null) {
            return;
        }
        for (Map.Entry<String, String> error : ConnectorManager.stringSettingsOf(session.connectorManager).entrySet()) {
            // One storage lookup is made per entry, keyed by the entry's key, and
            // LoadFailureReporter gets the entry's value and key; this needs the storage to be
            // set.
            session.storage.getStringAsync(error.getKey(), new LoadFailureReporter(session, error.getValue(), error.getKey()));
        }
    }

    static void setDebugMode(AdSession session, boolean enabled) {
        session.debugMode = enabled;
    }

    static boolean isDebugMode(AdSession session) {
        return session.debugMode;
    }

    static ConnectorState getConnectorState(AdSession session) {
        return session.options;
    }

    static LookupStrings getLookupStrings(AdSession session) {
        return session.config;
    }

    static synchronized boolean hasConsent(AdSession session) {
        return session.consent;
    }

    static void setAppContext(AdSession session, Context context) {
        session.appContext = context;
    }

    static void setNetworkClient(AdSession session, NetworkClient networkClient) {
        session.networkClient = networkClient;
    }

    static NetworkClient getNetworkClient(AdSession session) {
        return session.networkClient;
    }

    static void setStorage(AdSession session, AsyncStorage storage) {
        session.storage = storage;
    }

    static AsyncStorage getStorage(AdSession session) {
        return session.storage;
    }

    static synchronized void setSettingsStore(AdSession session, SettingsStore store) {
        session.settingsStore = store;
        // Pushes the consent recorded so far into the new store.
        store.setUserConsent(session.consent);
    }

    static SettingsStore getSettingsStore(AdSession session) {
        return session.settingsStore;
    }

    static void setValueRegistry(AdSession session, ValueRegistry registry) {
        session.valueRegistry = registry;
    }

    static ValueRegistry getValueRegistry(AdSession session) {
        return session.valueRegistry;
    }

    static void setAdRequester(AdSession session, AdRequester requester) {
        session.adRequester = requester;
    }

    static AdRequester getAdRequester(AdSession session) {
        return session.adRequester;
    }

    static void setConnectorManager(AdSession session, ConnectorManager manager) {
        session.connectorManager = manager;
    }

    /** The device's id is known: the initializer runs on the main thread. */
    static void startInitializer(AdSession session, Application app, Activity activity, String label, String uid, boolean enabled, boolean trackEvents, boolean verbose, boolean remote) {
        // The arguments are passed on in SdkInitializer's order, which differs from this method's
        // order.
        BackgroundExecutor.post2(new SdkInitializer(session, app, enabled, activity, uid, trackEvents, verbose, remote, label));
    }

    static void setAdapter(AdSession session, TrackerBase adapter) {
        session.adapter = adapter;
    }

    static TrackerBase getAdapter(AdSession session) {
        return session.adapter;
    }

    static Context getAppContext(AdSession session) {
        return session.appContext;
    }

    static ConnectorManager getConnectorManager(AdSession session) {
        return session.connectorManager;
    }

    /** A new app session begins, named after where it began; the install/session report goes out. */
    static void startSession(AdSession session, Context context, String label, boolean withActivity) {
        // The state snapshot is begun under the label before the report runs, on the caller's
        // thread, with finished set.
        StateSnapshot.begin(label);
        new AdRequestHolder(session, hasConsent(session), DeviceInfo.getAndroidId(context), true).run();
    }

    /** Error events go out through the connectors' event sender; the connectors load. */
    static void initAgent(AdSession session, Context context) {
        // The sink is set before the connectors start, so errors raised while they load already
        // reach the event sender.
        ErrorReporter.setSink(session.connectorManager.getAdEventSender());
        session.connectorManager.start(context, new EmptySafeRunnable(null));
    }

    /** Value fetches queued until now go out. */
    static void notifyStarted(AdSession session) {
        session.valueRegistry.flushPending();
    }

    /** The backend switched the SDK off: the connectors stop. */
    static void shutdown(AdSession session) {
        session.connectorManager.shutdown();
    }
}
