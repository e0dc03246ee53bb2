/*
 * Builds and starts an AdSession in one run, creating each component after the ones it needs.
 * First it enables the broadcaster and sets the debug flags and connector state. Then it creates
 * the network client, storage, settings store, value registry, ad requester, adapter and connector
 * manager in that order. Last it starts the session, refreshes settings, starts the adapter if
 * asked, initialises the agent and announces the start. Any Exception is caught and reported
 * through ErrorReporter, so a failure can leave the session partly built.
 */
package com.dralatec.traceback.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

final class SdkInitializer extends SafeRunnable {
    final AdSession core;

    SdkInitializer(AdSession adSession, Application application, boolean enabled, Activity activity, String token, boolean trackEvents, boolean verbose, boolean remote, String label) {
        this.core = adSession;
        this.application = application;
        this.enabled = enabled;
        this.activity = activity;
        this.token = token;
        this.trackEvents = trackEvents;
        this.verbose = verbose;
        this.remote = remote;
        this.label = label;
    }

    private Application application;
    private boolean enabled;
    private Activity activity;
    private String token;
    private boolean trackEvents;
    private boolean verbose;
    private boolean remote;
    private String label;

    @Override
    public final void safeRun() {
        try {
            LogUtils.LogDebug(decrypt("", 0, "", "", '\u5aa4').intern(), decrypt("", -255442362, "", "", '\0').intern());
            LocalBroadcaster.getInstance(this.application.getApplicationContext()).enable();
            // The debug flag goes onto the session before anything else, and an extra error-level
            // log is written when it is on.
            AdSession.setDebugMode(this.core, this.enabled);
            if (this.enabled) {
                LogUtils.ExtLogError(decrypt("", 0, "", "", '\u5aa4').intern(), decrypt("", 0, "", "", '\ue3b6').intern());
            }
            // This probes for a class by name; any Throwable is swallowed, so a missing class
            // never stops startup.
            try {
                Class.forName(decrypt("", 0, "", "", '\0').intern());
            } catch (Throwable ignored) {}
            DeviceInfo.putScreenSize(this.activity);
            // The connector state gets its token and three flags before any component that is
            // given that state is built.
            AdSession.getConnectorState(this.core).setToken(this.token);
            AdSession.getConnectorState(this.core).setRunning(this.trackEvents);
            AdSession.getConnectorState(this.core).setDebugMode(this.verbose);
            AdSession.getConnectorState(this.core).setReady(this.remote);

            Context context = this.application.getApplicationContext();
            AdSession.setAppContext(this.core, context);

            AdSession.setNetworkClient(this.core, new NetworkClient(context));
            AdSession.setStorage(this.core, new AsyncStorage(context, AdSession.getLookupStrings(this.core).getSecondary(), ""));
            // The settings store needs the network client, so the client must be set first.
            SettingsStore settingsStore = new SettingsStore(context, AdSession.getNetworkClient(this.core), AdSession.getLookupStrings(this.core), AdSession.getConnectorState(this.core), AdSession.hasConsent(this.core));
            AdSession.setSettingsStore(this.core, settingsStore);

            // The value registry depends on the settings store and the network client, which are
            // both created above.
            AdSession.setValueRegistry(this.core, new ValueRegistry(context, settingsStore, AdSession.getNetworkClient(this.core), AdSession.getLookupStrings(this.core).getPrimary()));

            // The registry is registered as a settings listener before notifyListener runs with
            // the ShutdownCallback.
            settingsStore.registerListener(AdSession.getValueRegistry(this.core), new ResultHandler(this));
            settingsStore.notifyListener(new ShutdownCallback(this), true);

            WebViewHelper.setSettings(AdSession.getSettingsStore(this.core).buildSnapshot());

            AdSession.setAppContext(this.core, context);
            // The requester is told whether an Activity was supplied.
            AdSession.setAdRequester(this.core, new AdRequester(context, AdSession.getConnectorState(this.core), AdSession.getLookupStrings(this.core), this.activity != null));
            // The first upload config depends on the consent state of the session.
            AdSession.getAdRequester(this.core).update(AdSession.getSettingsStore(this.core).getUploadConfig(AdSession.hasConsent(this.core)), false);
            // The batch listener is added only when the debug flag set on the session earlier is
            // on.
            if (AdSession.isDebugMode(this.core)) {
                AdSession.getAdRequester(this.core).addBatchListener(new EventPoster(this));
            }
            AdSession.getAdRequester(this.core).addUploadListener(new UpdateListenerAdapter(this));

            // The adapter is built from the requester, so it must come after the requester exists.
            AdSession.setAdapter(this.core, new AdapterFactory().createAdapter(context, AdSession.getAdRequester(this.core)));

            AdSession.setAppContext(this.core, context);

            AdSession.setConnectorManager(this.core, new ConnectorManager(context, settingsStore, AdSession.getValueRegistry(this.core), AdSession.getAdRequester(this.core), this.verbose));
            LogUtils.LogDebug(decrypt("", 0, "", "", '\u5aa4').intern(), decrypt("", 0, "", "", '\0').intern() + AdSession.getLookupStrings(this.core).getTertiary());

            // The session is started with the Activity when there is one, otherwise with the
            // application context; the last argument records which was used.
            AdSession.startSession(this.core, this.activity != null ? this.activity : context, this.label, this.activity != null);
            // Settings are refreshed only after the session has started.
            AdSession.getSettingsStore(this.core).refresh();

            if (this.remote) {
                AdSession.getAdapter(this.core).start(context);
            }

            // The agent is set up and the start is announced last, so these run only after every
            // component is in place.
            AdSession.initAgent(this.core, context);
            AdSession.notifyStarted(this.core);
        } catch (Exception e) {
            ErrorReporter.logError(decrypt("", 0, "", "", '\u5aa4').intern(),
                    decrypt("", 758096183, "", "", '\0').intern(),
                    e, true);
        }
    }

    // Decodes a string with a keystream built from the two key strings.
    private static String decrypt(String data, int offset, String counterKey, String stateKey, char seed) {
        char[] input = data != null ? data.toCharArray() : null;
        char[] counter = counterKey != null ? counterKey.toCharArray() : null;
        char[] state = stateKey != null ? stateKey.toCharArray() : null;

        char[] stateCopy = state.clone();
        char[] counterCopy = counter.clone();

        // The seed is XORed into the first state char, and the offset is added to the third
        // counter char.
        stateCopy[0] = (char) (seed ^ stateCopy[0]);
        counterCopy[2] += (char) offset;

        int length = input.length;
        char[] result = new char[length];
        // For each index, CharPairMixer first updates the state from the counter and the index,
        // then state[(index+3)%4] is used, so index 0 reads state[3] and index 1 reads state[0].
        for (int index = 0; index < length; index++) {
            CharPairMixer.mixChars(stateCopy, counterCopy, index);
            result[index] = (char) (int) (input[index] ^ stateCopy[(index + 3) % 4] ^ SdkInitializer.startTime ^ SdkInitializer.step ^ SdkInitializer.salt);
        }

        return new String(result);
    }

    /**
     * These static terms are shared by every decrypt call; step and startTime are never assigned
     * in this class.
     */
    private static char salt = '\ud3c3';
    private static int step;
    private static long startTime;
}
