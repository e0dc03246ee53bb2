/*
 * Tracks which Android activity is in front and whether the app has a visible activity, and
 * forwards lifecycle events and app foreground/background changes to registered listeners.
 * getInstance lazily builds one shared tracker: a lifecycle-callback implementation on API 14 and
 * newer, or one that polls process importance below that. register must be called with the
 * Application, and optionally the current Activity, before the callback tracker receives any
 * events. Listeners live in a set guarded by the tracker's monitor. Dispatch iterates over a copy,
 * so listeners may add or remove themselves mid-callback.
 */
package com.dralatec.traceback.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A utility for tracking the currently displayed activity.
 */
public abstract class ActivityTracker {

    private static char[] stringTable = {
    };
    private static int toggleCounterA;
    private static long xorKey = 2448167664603489369L;
    private static int toggleCounterB = 1;
    /**
     * The single shared tracker, created on the first getInstance call and not replaced
     * afterwards.
     */
    private static ActivityTracker instance;
    /**
     * Holds the isChangingConfigurations value of the most recently stopped activity; while it is
     * true, start and stop counting fires no foreground or background event, so a rotation (old
     * instance stopped, new one started) is not reported as leaving and re-entering the app.
     */
    boolean changingConfigurations = false;
    /**
     * A set, so adding a listener that is already equal to one present keeps a single entry and it
     * is notified once per event; guarded by the instance monitor through the synchronized add,
     * remove and getListeners.
     */
    private Set<AppForegroundListener> listeners = new HashSet<AppForegroundListener>();

    /**
     * Synchronized on the class so that concurrent first calls build only one tracker.
     */
    public static synchronized ActivityTracker getInstance()
    {
        int next = toggleCounterA + 27;
        toggleCounterB = next % 128;
        int parity = next % 2;
        ActivityTracker current = instance;
        if ((current == null ? 1 : 0) == 1)
        {
            ActivityTracker tracker;
            // Application.ActivityLifecycleCallbacks exists from API 14; older devices get the
            // tracker that asks ActivityManager instead of receiving callbacks.
            if (Build.VERSION.SDK_INT >= 14)
            {
                tracker = new CallbacksActivityTracker((byte) 0);
                int step = toggleCounterB + 105;
                toggleCounterA = step % 128;
                int stepParity = step % 2;
            } else
            {
                tracker = new LegacyActivityTracker((byte) 0);
                // Only the legacy path writes a debug log when the tracker is created.
                LogUtils.LogDebug(decodeString(0, '\ud671', 37).intern(), decodeString(37, '\u187b', 41).intern());
            }
            instance = tracker;
        }
        ActivityTracker result = instance;
        int last = toggleCounterA + 45;
        toggleCounterB = last % 128;
        if ((last % 2 == 0 ? 0 : 1) != 0)
        {
            return result;
        }
        try
        {
            int unused = 60 / 0;
            return result;
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * The byte argument is ignored; it gives the nested subclasses a non-private constructor that
     * chains to the private no-argument one.
     */
    ActivityTracker(byte unused)
    {
        this();
    }

    private ActivityTracker()
    {
    }

    /**
     * Takes effect for the next dispatch; an event already iterating over an earlier snapshot does
     * not reach a listener added during it.
     */
    public final synchronized void addListener(AppForegroundListener listener)
    {
        int next = toggleCounterB + 67;
        toggleCounterA = next % 128;
        int parity = next % 2;
        listeners.add(listener);
        int step = toggleCounterB + 77;
        toggleCounterA = step % 128;
        int stepParity = step % 2;
    }

    /**
     * Returns a fresh ArrayList built from the set while the lock is held, so callers iterate
     * without the lock and without ConcurrentModificationException when a listener changes the set
     * during a callback; a listener removed after the snapshot is taken can still get the current
     * event.
     */
    protected final synchronized List<AppForegroundListener> getListeners()
    {
        ArrayList<AppForegroundListener> arraylist = new ArrayList<AppForegroundListener>(listeners);
        int next = toggleCounterA + 123;
        toggleCounterB = next % 128;
        int parity = next % 2;
        return arraylist;
    }

    public abstract void register(Application application, Activity activity);

    /**
     * Removing a listener that is not present leaves the set unchanged.
     */
    public final synchronized void removeListener(AppForegroundListener listener)
    {
        int next = toggleCounterB + 23;
        toggleCounterA = next % 128;
        int parity = next % 2;
        listeners.remove(listener);
        int step = toggleCounterB + 21;
        toggleCounterA = step % 128;
        int stepParity = step % 2;
    }

    /**
     * May return null: the callback tracker returns null before it has seen an activity or after
     * the referenced one is collected, and the legacy tracker keeps no activity at all.
     */
    public abstract Activity getCurrentActivity();

    /**
     * The callback tracker answers from its started-activity count; the legacy tracker asks
     * ActivityManager for process importance.
     */
    public abstract boolean hasForegroundActivity();

    // Decodes a slice of the string table with the given key.
    private static String decodeString(int offset, char key, int length)
    {
        int next = toggleCounterB + 95;
        toggleCounterA = next % 128;
        int parity = next % 2;
        char[] chars = new char[length];
        for (int index = 0; (index < length ? 91 : 43) != 43; index++)
        {
            int step = toggleCounterB + 25;
            toggleCounterA = step % 128;
            int stepParity = step % 2;
            // Each output char is the table char at offset+index XORed with index times the long
            // key and with the char key, then truncated to 16 bits by the cast; at index 0 the
            // long term is zero, so the first char is just the table char XOR the char key.
            chars[index] = (char) (int) (stringTable[offset + index] ^ index * xorKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Tracker driven by Application lifecycle callbacks: it keeps the current activity weakly and
     * counts started activities to tell when the app as a whole enters or leaves the foreground.
     */
    @TargetApi(14)
    static final class CallbacksActivityTracker extends ActivityTracker
        implements android.app.Application.ActivityLifecycleCallbacks
    {
        private static char[] stringTable2 = {    };
        private static int toggleCounterA2;
        private static long xorKey2 = -871588737921780413L;
        private static int toggleCounterB2 = 1;
        /**
         * Doubles as the registered flag: once set, further register calls do nothing, even with a
         * different Application.
         */
        private WeakReference<Application> applicationRef;
        /**
         * The last resumed activity, or the first created or started one before any resume; held
         * weakly so the tracker does not keep a finished activity alive.
         */
        private WeakReference<Activity> currentActivityRef;
        /**
         * Keys are activities between onActivityStarted and onActivityStopped, and its size is the
         * count used to detect the first start and the last stop; the Boolean values carry no
         * meaning, and weak keys let collected activities drop out without a stop callback.
         */
        private Map<Activity, Boolean> startedActivities = new WeakHashMap<Activity, Boolean>();

        private CallbacksActivityTracker()
        {
            super((byte) 0);
        }

        CallbacksActivityTracker(byte unused)
        {
            this();
        }

        @Override
        public final void register(Application application, Activity activity)
        {
            synchronized (this)
            {
                // Registration happens at most once per tracker; later calls are ignored.
                if (applicationRef == null)
                {
                    applicationRef = new WeakReference<Application>(application);
                    if (activity != null)
                    {
                        // Callbacks are registered after this activity has already started, so its
                        // own onActivityStarted never arrives; seeding it here as current and as
                        // started lets its later onActivityStopped bring the count to zero and
                        // fire the background event.
                        currentActivityRef = new WeakReference<Activity>(activity);
                        DeviceInfo.putScreenSize(activity);
                        synchronized (this)
                        {
                            startedActivities.put(activity, Boolean.TRUE);
                        }
                    }
                    // Registered only after the seed entries are in place, so the first callbacks
                    // see a consistent state.
                    application.registerActivityLifecycleCallbacks(this);
                }
            }
        }

        /**
         * Called from onActivityStopped when the started count drops to zero outside a
         * configuration change; runs outside the tracker lock on a listener snapshot.
         */
        private void dispatchSentToBackground(Activity activity)
        {
            Iterator<AppForegroundListener> iterator = getListeners().iterator();
            int next = toggleCounterA2 + 35;
            toggleCounterB2 = next % 128;
            int parity = next % 2;
            while ((iterator.hasNext() ? 1 : 0) == 1)
            {
                int step = toggleCounterB2 + 75;
                toggleCounterA2 = step % 128;
                int stepParity = step % 2;
                iterator.next().onAppSentToBackground(activity);
            }
            int last = toggleCounterB2 + 99;
            toggleCounterA2 = last % 128;
            int lastParity = last % 2;
        }

        /**
         * Called from onActivityStarted while the instance monitor is held, so listener code for
         * this event runs under the tracker lock and blocks addListener, removeListener and
         * getListeners on other threads until it returns.
         */
        private void dispatchReturnedToForeground(Activity activity)
        {
            int next = toggleCounterB2 + 47;
            toggleCounterA2 = next % 128;
            Iterator<AppForegroundListener> iterator;
            if (next % 2 != 0)
            {
                iterator = getListeners().iterator();
                try
                {
                    int length = ((Object[]) null).length;
                }
                catch (Throwable e)
                {
                    throw e;
                }
            }
            else
            {
                iterator = getListeners().iterator();
            }

            while (iterator.hasNext())
            {
                int step = toggleCounterB2 + 71;
                toggleCounterA2 = step % 128;
                if (step % 2 != 0)
                {
                    iterator.next().onAppReturnedToForeground(activity);
                    try
                    {
                        ((CallbacksActivityTracker) null).superHashCode();
                        continue;
                    }
                    catch (Throwable e)
                    {
                        throw e;
                    }
                }
                iterator.next().onAppReturnedToForeground(activity);
            }
        }

        // Decodes a slice of this class's string table with the given key.
        private static String decodeString2(int offset, char key, int length) {
            int next = toggleCounterB2 + 91;
            toggleCounterA2 = next % 128;
            int parity = next % 2;
            int index = 0;
            char[] chars = new char[length];
            while (index < length) {
                int step = toggleCounterA2 + 5;
                toggleCounterB2 = step % 128;
                if ((step % 2 == 0 ? 16 : 7) != 7) {
                    chars[index] = (char) (int) ((stringTable2[offset % index] + (index & xorKey2)) * key);
                    index += 106;
                    continue;
                }
                // Same scheme as the outer decoder: table char XOR index times the long key XOR
                // the char key, truncated to a char.
                chars[index] = (char) (int) (stringTable2[offset + index] ^ index * xorKey2 ^ key);
                index++;
            }
            return new String(chars);
        }

        private int superHashCode()
        {
            return super.hashCode();
        }

        @Override
        public final Activity getCurrentActivity()
        {
            // Read without the lock; returns null when no activity has been recorded or the
            // recorded one has been collected.
            WeakReference<Activity> ref = this.currentActivityRef;
            if ((ref != null ? 1 : 0) != 0)
            {
                int next = toggleCounterB2 + 27;
                toggleCounterA2 = next % 128;
                if ((next % 2 == 0 ? 0 : 1) != 0)
                {
                    Activity activity = this.currentActivityRef.get();
                    try
                    {
                        int length = ((Object[]) null).length;
                        return activity;
                    }
                    catch (Throwable e)
                    {
                        throw e;
                    }
                }
                return this.currentActivityRef.get();
            }
            int next = toggleCounterB2 + 57;
            toggleCounterA2 = next % 128;
            int parity = next % 2;
            return null;
        }

        /**
         * True exactly when at least one tracked activity is between start and stop; activities
         * that were never counted, or whose weak keys were cleared, do not make this true.
         */
        @Override
        public final synchronized boolean hasForegroundActivity()
        {
            int next = toggleCounterB2 + 93;
            toggleCounterA2 = next % 128;
            int parity = next % 2;
            int size = startedActivities.size();
            if ((size > 0 ? 0 : 1) != 1)
            {
                int step = toggleCounterB2 + 111;
                toggleCounterA2 = step % 128;
                int stepParity = step % 2;
                return true;
            }
            int step = toggleCounterA2 + 67;
            toggleCounterB2 = step % 128;
            if ((step % 2 != 0 ? 0 : 1) != 0)
            {
                try
                {
                    ((CallbacksActivityTracker) null).superHashCode();
                    return false;
                }
                catch (Throwable e)
                {
                    throw e;
                }
            }
            return false;
        }

        /**
         * Makes the first created activity current if none is known yet, then forwards the event
         * to every listener.
         */
        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle)
        {
            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), (new StringBuilder(decodeString2(123, '\0', 18).intern())).append(activity).toString());
            try
            {
                // Locks the class object rather than the instance because notifyAll requires
                // owning that same monitor; it wakes any thread waiting on the ActivityTracker
                // class for an activity to appear.
                synchronized (ActivityTracker.class)
                {
                    if (currentActivityRef == null)
                    {
                        currentActivityRef = new WeakReference<Activity>(activity);
                        DeviceInfo.putScreenSize(activity);
                        ActivityTracker.class.notifyAll();
                    }
                }
                for (AppForegroundListener listener : getListeners())
                {
                    listener.onActivityCreated(activity, bundle);
                }
            }
            catch (Exception exception)
            {
                // Any exception from the screen-size lookup or a listener is reported through
                // ErrorReporter and swallowed, so the lifecycle callback never throws; listeners
                // after the failing one are skipped for this event.
                ErrorReporter.logError(decodeString2(0, '\u34b1', 37).intern(), decodeString2(141, '\0', 26).intern(), exception, false);
            }
        }

        /**
         * Destruction only forwards to listeners; the started count changes on stop or when the
         * weak key is cleared, never here.
         */
        @Override
        public final void onActivityDestroyed(Activity activity)
        {
            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), (new StringBuilder(decodeString2(412, '\0', 20).intern())).append(activity).toString());
            try
            {
                Iterator<AppForegroundListener> iterator = getListeners().iterator();
                while (iterator.hasNext())
                {
                    int next = toggleCounterA2 + 47;
                    toggleCounterB2 = next % 128;
                    int parity = next % 2;
                    iterator.next().onActivityDestroyed(activity);
                    int step = toggleCounterA2 + 115;
                    toggleCounterB2 = step % 128;
                    int stepParity = step % 2;
                }
            }
            catch (Exception exception)
            {
                ErrorReporter.logError(decodeString2(0, '\u34b1', 37).intern(), decodeString2(432, '\ue8af', 28).intern(), exception, false);
            }
        }

        /**
         * Pausing only forwards the event; the current activity stays until another one resumes.
         */
        @Override
        public final void onActivityPaused(Activity activity)
        {
            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), (new StringBuilder(decodeString2(81, '\0', 17).intern())).append(activity).toString());
            try
            {
                Iterator<AppForegroundListener> iterator = getListeners().iterator();
                int next = toggleCounterB2 + 37;
                toggleCounterA2 = next % 128;
                int parity = next % 2;
                while (iterator.hasNext())
                {
                    iterator.next().onActivityPaused(activity);
                    int step = toggleCounterB2 + 89;
                    toggleCounterA2 = step % 128;
                    int stepParity = step % 2;
                }
            }
            catch (Exception exception)
            {
                ErrorReporter.logError(decodeString2(0, '\u34b1', 37).intern(), decodeString2(98, '\0', 25).intern(), exception, false);
            }
        }

        @Override
        public final void onActivityResumed(Activity activity)
        {
            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), (new StringBuilder(decodeString2(37, '\0', 18).intern())).append(activity).toString());
            try
            {
                // Every resume replaces the current activity, so it always names the last resumed
                // one; screen size is recorded again, which picks up changes such as rotation.
                currentActivityRef = new WeakReference<Activity>(activity);
                DeviceInfo.putScreenSize(activity);
                Iterator<AppForegroundListener> iterator = getListeners().iterator();
                while (iterator.hasNext())
                {
                    int next = toggleCounterB2 + 97;
                    toggleCounterA2 = next % 128;
                    int parity = next % 2;
                    iterator.next().onActivityResumed(activity);
                }
            }
            catch (Exception exception)
            {
                ErrorReporter.logError(decodeString2(0, '\u34b1', 37).intern(), decodeString2(55, '\u667d', 26).intern(), exception, false);
                return;
            }
            int last = toggleCounterA2 + 119;
            toggleCounterB2 = last % 128;
            if ((last % 2 == 0 ? 0 : 1) != 1)
            {
                try
                {
                    int unused = 51 / 0;
                    return;
                }
                catch (Throwable e)
                {
                    throw e;
                }
            }
        }

        /**
         * Forwards the event and the outgoing state bundle to each listener; no tracker state
         * changes.
         */
        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
        {
            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), (new StringBuilder(decodeString2(348, '\0', 28).intern())).append(activity).toString());
            try
            {
                Iterator<AppForegroundListener> iterator = getListeners().iterator();
                int next = toggleCounterB2 + 111;
                toggleCounterA2 = next % 128;
                int parity = next % 2;
                while ((iterator.hasNext() ? 1 : 0) != 0)
                {
                    iterator.next().onActivitySaveInstanceState(activity, bundle);
                }
            }
            catch (Exception exception)
            {
                ErrorReporter.logError(decodeString2(0, '\u34b1', 37).intern(), decodeString2(376, '\0', 36).intern(), exception, false);
                return;
            }
            int last = toggleCounterB2 + 39;
            toggleCounterA2 = last % 128;
            int lastParity = last % 2;
        }

        @Override
        public final void onActivityStarted(Activity activity)
        {
            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), (new StringBuilder(decodeString2(167, '\0', 18).intern())).append(activity).toString());
            try
            {
                // Only fills the current activity when none is known; onActivityResumed sets it
                // for later activities.
                if (currentActivityRef == null)
                {
                    currentActivityRef = new WeakReference<Activity>(activity);
                    DeviceInfo.putScreenSize(activity);
                }
                synchronized (this)
                {
                    // Activities whose local class name equals one fixed name are never counted,
                    // so they neither keep the app in the foreground nor trigger transitions.
                    if (!activity.getLocalClassName().equals(decodeString2(185, '\uabe7', 43).intern()))
                        startedActivities.put(activity, Boolean.TRUE);
                }
                // Listeners hear onActivityStarted before any foreground dispatch for the same
                // activity.
                for (AppForegroundListener listener : getListeners())
                {
                    listener.onActivityStarted(activity);
                }
                if (!activity.getLocalClassName().equals(decodeString2(185, '\uabe7', 43).intern()))
                    synchronized (this)
                    {
                        // Example: A starts, size 1 and no config change, so foreground fires; B
                        // starts over A, size 2, only a log. On rotation A's stop sets
                        // changingConfigurations true and leaves size 0 without a background
                        // event; the new A brings size back to 1 but the flag suppresses
                        // foreground.
                        if (startedActivities.size() == 1 && !changingConfigurations)
                        {
                            dispatchReturnedToForeground(activity);
                            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), decodeString2(228, '\uc69a', 17).intern());
                        } else
                        {
                            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), decodeString2(245, '\0', 16).intern());
                        }
                    }
            }
            catch (Exception exception)
            {
                ErrorReporter.logError(decodeString2(0, '\u34b1', 37).intern(), decodeString2(261, '\u9e69', 26).intern(), exception, false);
            }
        }

        @Override
        public final void onActivityStopped(Activity activity)
        {
            LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), (new StringBuilder(decodeString2(287, '\u8d0a', 18).intern())).append(activity).toString());
            try
            {
                for (AppForegroundListener listener : getListeners())
                {
                    listener.onActivityStopped(activity);
                }
                // Recorded before the count changes so the check below uses this stop's value; it
                // stays in effect until the next stop overwrites it.
                changingConfigurations = activity.isChangingConfigurations();
                // -1 marks a stop for an activity that was not being counted (excluded class,
                // started before registration without seeding, or already gone); such stops
                // neither log nor dispatch.
                int remaining = -1;
                synchronized (this)
                {
                    if (startedActivities.containsKey(activity)
                            && !activity.getLocalClassName().equals(decodeString2(185, '\uabe7', 43).intern()))
                    {
                        startedActivities.remove(activity);
                        remaining = startedActivities.size();
                    }
                }
                if (remaining >= 0)
                {
                    // Example: A and B started gives 2; B stops leaving 1, which only logs; A
                    // stops leaving 0 with no configuration change, so the background event fires
                    // with A.
                    if (remaining == 0 && !changingConfigurations)
                    {
                        dispatchSentToBackground(activity);
                        LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), decodeString2(305, '\u15e9', 17).intern());
                        return;
                    }
                    LogUtils.LogDebug(decodeString2(0, '\u34b1', 37).intern(), decodeString2(245, '\0', 16).intern());
                }
            }
            catch (Exception exception)
            {
                ErrorReporter.logError(decodeString2(0, '\u34b1', 37).intern(), decodeString2(322, '\0', 26).intern(), exception, false);
            }
        }
    }

    /**
     * Tracker for devices below API 14, where lifecycle callbacks are unavailable; it keeps no
     * activity and answers foreground queries by asking ActivityManager about running processes.
     */
    static final class LegacyActivityTracker extends ActivityTracker
    {
        private static char[] stringTable3 = {      };
        private static int toggleCounterA3;
        /**
         * Application context stored by register; hasForegroundActivity dereferences it, so
         * register must have been called with a non-null application or activity first.
         */
        private Context context;
        private static long xorKey3 = 1506825662455590151L;
        private static int toggleCounterB3 = 1;

        LegacyActivityTracker(byte unused)
        {
            this();
        }

        @Override
        public final synchronized void register(Application application, Activity activity)
        {
            // Prefers the Application's context and falls back to the activity's application
            // context; with both null the stored context is left as it was.
            if ((application != null ? 0 : 1) != 1)
            {
                int next = toggleCounterA3 + 1;
                toggleCounterB3 = next % 128;
                if ((next % 2 != 0 ? 1 : 0) != 0)
                {
                    context = application.getApplicationContext();
                    return;
                }
                context = application.getApplicationContext();
                try
                {
                    ((LegacyActivityTracker) null).superHashCode();
                    return;
                }
                catch (Throwable e)
                {
                    throw e;
                }
            }
            if (activity != null)
            {
                int next = toggleCounterA3 + 1;
                toggleCounterB3 = next % 128;
                int parity = next % 2;
                context = activity.getApplicationContext();
            }
        }

        /**
         * This implementation keeps no activity reference, so it returns null.
         */
        @Override
        public final Activity getCurrentActivity()
        {
            int next = toggleCounterA3 + 73;
            toggleCounterB3 = next % 128;
            if ((next % 2 == 0 ? 46 : 64) != 64)
            {
                try
                {
                    int length = ((Object[]) null).length;
                }
                catch (Throwable e)
                {
                    throw e;
                }
            }
            int step = toggleCounterA3 + 87;
            toggleCounterB3 = step % 128;
            if ((step % 2 == 0 ? 66 : 44) != 44)
            {
                try
                {
                    int unused = 92 / 0;
                    return null;
                }
                catch (Throwable e)
                {
                    throw e;
                }
            }
            return null;
        }

        @Override
        public final boolean hasForegroundActivity()
        {
            // Looks up the ActivityManager system service through the stored context and lists the
            // running app processes.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(decodeString3(0, '\0', 8).intern())).getRunningAppProcesses();
            if (runningAppProcesses == null)
            {
                int next = toggleCounterB3 + 29;
                toggleCounterA3 = next % 128;
                return next % 2 != 0;
            }
            String packageName = context.getPackageName();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
            while (iterator.hasNext())
            {
                int next = toggleCounterA3 + 41;
                toggleCounterB3 = next % 128;
                ActivityManager.RunningAppProcessInfo info;
                if (next % 2 == 0)
                {
                    info = iterator.next();
                    if (info.importance != 10)
                        continue;
                }
                else
                {
                    info = iterator.next();
                    if (info.importance != 100)
                        continue;
                }
                // A process counts only when its process name equals this app's package name, so
                // processes of this app running under another name are ignored.
                if ((info.processName.equals(packageName) ? 1 : 0) != 1)
                    continue;
                int step = toggleCounterB3 + 41;
                toggleCounterA3 = step % 128;
                return true;
            }
            return false;
        }

        private LegacyActivityTracker()
        {
            super((byte) 0);
        }

        // Decodes a slice of this class's string table with the given key.
        private static String decodeString3(int offset, char key, int length)
        {
            int next = toggleCounterB3 + 23;
            toggleCounterA3 = next % 128;
            int parity = next % 2;
            char[] chars = new char[length];
            int step = toggleCounterB3 + 15;
            toggleCounterA3 = step % 128;
            int stepParity = step % 2;
            int index = 0;
            while ((index < length ? 4 : 46) == 4)
            {
                int round = toggleCounterB3 + 47;
                toggleCounterA3 = round % 128;
                if ((round % 2 != 0 ? 68 : 28) != 68)
                {
                    // Same scheme as the other decoders: table char XOR index times the long key
                    // XOR the char key, truncated to a char.
                    chars[index] = (char) (int) (stringTable3[offset + index] ^ index * xorKey3 ^ key);
                    index++;
                    continue;
                }
                chars[index] = (char) (int) (stringTable3[offset >>> index] - (index + xorKey3) | key);
                index += 58;
            }
            return new String(chars);
        }

        private int superHashCode()
        {
            return super.hashCode();
        }
    }

}
