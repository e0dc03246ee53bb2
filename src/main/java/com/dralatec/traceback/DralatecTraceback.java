/*
 * Process-wide entry point: a lazily created singleton owns at most one ad session, starts it
 * through StartTask and remembers the consent flag. Consent changes and the start step both lock
 * on the singleton. A consent value set before start is stored and copied into the session when
 * the session is created. A value set after start is forwarded to the existing session.
 */
package com.dralatec.traceback;

import android.app.Activity;

import com.dralatec.traceback.internal.AdSession;

/**
 * The SDK's entry: the app starts it with its backend url and sets the user's consent. Starting
 * runs in a {@link SafeRunnable}, so that whatever stops it is caught and the app goes on.
 */
public final class DralatecTraceback {

    static final String TAG = "DralatecTraceback";

    /**
     * Created on the first getInstance call, which is synchronized so that two threads cannot each
     * create one.
     */
    private static DralatecTraceback instance;

    /**
     * Assigned only inside StartTask while holding the lock on this object, and read by
     * setUserConsent under the same lock.
     */
    AdSession session;
    boolean userConsent;

    public static synchronized DralatecTraceback getInstance() {
        if (instance == null) {
            instance = new DralatecTraceback();
        }
        return instance;
    }

    public void initialize(Activity activity, String url, DralatecConfig config) {
        LogUtils.LogDebug(TAG, "Starting with " + url);
        // run executes on the caller's thread right away; the task catches any throwable from
        // starting, so initialize itself does not throw.
        new StartTask(this, activity, url, config).run();
    }

    public synchronized void setUserConsent(boolean consent) {
        userConsent = consent;
        if (session != null) {
            session.setUserConsent(consent);
        }
    }

    /** Starts the session, or gives the started one the new user. */
    static final class StartTask extends SafeRunnable {

        private final DralatecTraceback owner;
        private final Activity activity;
        private final String url;
        private final DralatecConfig config;

        StartTask(DralatecTraceback owner, Activity activity, String url, DralatecConfig config) {
            this.owner = owner;
            this.activity = activity;
            this.url = url;
            this.config = config;
        }

        @Override
        public void safeRun() {
            synchronized (owner) {
                // Only the first start creates the session. A later initialize reuses it and calls
                // start again with the new activity, url and user.
                if (owner.session == null) {
                    AdSession session = new AdSession();
                    // Copies the consent recorded earlier, because setUserConsent had no session
                    // to forward it to at that time.
                    session.setUserConsent(owner.userConsent);
                    owner.session = session;
                }
                owner.session.start(activity, url, config.getUserId(), config.isTestMode());
            }
        }

        @Override
        public void onThrowableCaught(Throwable throwable) {
            LogUtils.LogError(TAG, "Traceback did not start", throwable);
            super.onThrowableCaught(throwable);
        }
    }
}
