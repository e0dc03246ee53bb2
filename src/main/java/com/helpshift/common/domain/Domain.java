/*
 * Runs domain tasks on a single serial thread, on a growing pool of parallel threads, or on the UI
 * thread, wrapping each in a SafeTask. Also holds the shared objects tasks reach through it. The
 * sync manager and the authenticator arrive later through join, so their getters return null until
 * join has run. AutoRetryFailedEventDM calls back into getSyncManager, so a retry before join
 * would find null.
 */
package com.helpshift.common.domain;

import android.os.Handler;
import android.os.Looper;

import com.helpshift.auth.AuthFailureNotifier;
import com.helpshift.auth.WebSocketAuthenticator;
import com.helpshift.common.AutoRetryFailedEventDM;
import com.helpshift.config.ConfigProvider;
import com.helpshift.configuration.domainmodel.SettingsDM;
import com.helpshift.conversation.inbox.ConversationManager;
import com.helpshift.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's domain: runs tasks one after another (serial), side by side (parallel) or on the UI
 * thread, and holds what tasks share: the install domain and credentials, the settings, the
 * auth-failure notifier, the auto-retry, the sync manager (the conversation inbox) and the
 * live-update authenticator. A task that throws is logged, never lost on a dead thread.
 */
public class Domain implements ThreadFactory {
    private static final String TAG = "Helpshift_Domain";

    /** The install domain (host and optional port), the app's API key and app id. */
    public final String host;
    public final String apiKey;
    public final String appId;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so serial tasks run one at a time in the order submitted.
     */
    private final ExecutorService serial;
    private final ExecutorService parallel;
    private final AuthFailureNotifier authFailureNotifier = new AuthFailureNotifier();
    private final AutoRetryFailedEventDM autoRetryFailedEventDM = new AutoRetryFailedEventDM(this);
    private ConversationManager syncManager;
    private WebSocketAuthenticator webSocketAuthenticator;

    public Domain(String host, String apiKey, String appId) {
        this.host = host;
        this.apiKey = apiKey;
        this.appId = appId;
        // An unbounded queue holds waiting tasks. With core timeout allowed, the lone thread ends
        // after 30 idle seconds and is created again by the next task.
        ThreadPoolExecutor serialExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), this);
        serialExecutor.allowCoreThreadTimeOut(true);
        serial = serialExecutor;
        // A SynchronousQueue hands each task straight to a thread, so a new thread starts whenever
        // none is idle. Idle threads end after 30 seconds, and the Integer.MAX_VALUE cap is what
        // keeps tasks from being rejected.
        parallel = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), this);
    }

    public void runSerial(DomainTask task) {
        serial.execute(new SafeTask(task));
    }

    public void runParallel(DomainTask task) {
        parallel.execute(new SafeTask(task));
    }

    /**
     * Runs the task at once when called on the UI thread, otherwise posts it there.
     */
    public void runOnUI(DomainTask task) {
        // The main looper only matches on the UI thread. Running inline there keeps the task in
        // step with its caller instead of deferring it to a later message.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new SafeTask(task).run();
        } else {
            uiHandler.post(new SafeTask(task));
        }
    }

    public SettingsDM getSettings() {
        // Read from the ConfigProvider singleton on every call, not held by the domain.
        return ConfigProvider.getInstance().settings;
    }

    public AuthFailureNotifier getAuthFailureNotifier() {
        return authFailureNotifier;
    }

    /** Core joins the parts made after the domain. */
    public void join(ConversationManager syncManager, WebSocketAuthenticator webSocketAuthenticator) {
        this.syncManager = syncManager;
        this.webSocketAuthenticator = webSocketAuthenticator;
    }

    public AutoRetryFailedEventDM getAutoRetryFailedEventDM() {
        return autoRetryFailedEventDM;
    }

    public ConversationManager getSyncManager() {
        return syncManager;
    }

    public WebSocketAuthenticator getWebSocketAuthenticator() {
        return webSocketAuthenticator;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Daemon threads do not keep the process alive. Every domain thread has the same name, in
        // both pools.
        Thread thread = new Thread(runnable, "helpshift-domain");
        thread.setDaemon(true);
        return thread;
    }

    static class SafeTask implements Runnable {
        final DomainTask task;

        SafeTask(DomainTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(TAG, "Task failed: " + task.getClass().getSimpleName(), e);
            }
        }
    }
}
