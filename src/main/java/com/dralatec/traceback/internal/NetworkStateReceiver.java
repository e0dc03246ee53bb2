/*
 * Tracks network connectivity through a broadcast receiver and keeps a connected flag plus a set
 * of Trigger listeners. The constructor switches to the application context and registers for one
 * action, and unregister() removes that registration. onReceive filters on that action. It then
 * either follows a boolean extra or asks ConnectivityManager for the active network, stores the
 * outcome through setConnected, and walks a copy of the listener set. Adding, removing and copying
 * listeners and reading or writing the flag are synchronized on the receiver, while the walks run
 * outside the lock on the copy.
 */
package com.dralatec.traceback.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NetworkStateReceiver extends BroadcastReceiver {
    // State used by the string decoder
    private static char[] chars;
    /**
     * Per-index multiplier that decode XORs into each character, alongside the table that
     * initTable assigns.
     */
    private static long mask;
    private static int stateA;
    private static String logTag;
    private static int stateB;
    /**
     * Last connectivity result; written only through setConnected and read through isConnected,
     * both synchronized.
     */
    private boolean connected = false;
    /**
     * Guarded by this receiver's monitor; walks use the copy from snapshotListeners, so adding or
     * removing during a walk does not disturb the iterator.
     */
    private Set<Trigger> listeners = new HashSet<>();
    private Context context;

    static {
        stateB = 1;
        // The table and mask must be set before the log tag is built, because decode reads both.
        initTable();
        logTag = decode(187, '\u86e0', 27).intern();
        int value = stateA + 61;
        stateB = value % 128;
        int parity = value % 2;
    }

    public NetworkStateReceiver(Context context) {
        super();
        // Registration, unregistration and the ConnectivityManager lookup all go through this
        // application context rather than the caller's context.
        this.context = context.getApplicationContext();
        LogUtils.LogDebug(logTag, decode(0, '\0', 30).intern());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(decode(30, '\0', 36).intern());
        // Registration happens in the constructor, so each instance receives broadcasts as soon as
        // it exists and should later be released with unregister().
        this.context.registerReceiver(this, intentFilter);
    }

    /**
     * Walks a copy of the listeners; the loop only advances the iterator and calls nothing on the
     * entries.
     */
    private void notifyDisconnected() {
        int i1 = stateA + 33;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        Iterator<Trigger> it = snapshotListeners().iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            i1 = stateA + 37;
            stateB = i1 % 128;
            if (i1 % 2 == 0) {
                it.next();
                try {
                    int result = 74 / 0;
                    continue;
                } catch (Throwable th) {
                    throw th;
                }
            }
            it.next();
        }
    }

    /**
     * Copies the set under the lock so callers can iterate after the lock is released without
     * seeing concurrent add or remove calls.
     */
    private synchronized Set<Trigger> snapshotListeners() {
        HashSet<Trigger> hashSet = new HashSet<>(this.listeners);
        int i1 = stateA + 29;
        stateB = i1 % 128;
        int i2 = i1 % 2;
        return hashSet;
    }

    /**
     * Calls trigger() on the listeners in the copy; a listener added during the walk is only
     * reached on a later broadcast.
     */
    private void notifyConnected() {
        Iterator<Trigger> it = snapshotListeners().iterator();
        int i1 = stateB + 113;
        stateA = i1 % 128;
        int i2 = i1 % 2;
        while (it.hasNext()) {
            i1 = stateA + 15;
            stateB = i1 % 128;
            boolean z = i1 % 2 == 0;
            if (!z) {
                it.next().trigger();
            } else {
                it.next().trigger();
                try {
                    ((NetworkStateReceiver) null).hashCode();
                } catch (Throwable th) {
                    throw th;
                }
            }
        }
    }

    /**
     * Removing a listener that is not in the set leaves the set unchanged.
     */
    public final synchronized void removeListener(Trigger trigger) {
        int i1 = stateB + 97;
        stateA = i1 % 128;
        if (i1 % 2 == 0) {
            this.listeners.remove(trigger);
        } else {
            this.listeners.remove(trigger);
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        i1 = stateB + 123;
        stateA = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * HashSet semantics: adding the same listener twice keeps a single entry, so it is triggered
     * once per walk.
     */
    public final synchronized void addListener(Trigger trigger) {
        int i1 = stateA + 103;
        stateB = i1 % 128;
        if (i1 % 2 != 0) {
            this.listeners.add(trigger);
        } else {
            this.listeners.add(trigger);
            try {
                int result = 50 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so a second call fails.
     */
    public final void unregister() {
        int value = stateB + 113;
        stateA = value % 128;
        if (value % 2 == 0) {
            this.context.unregisterReceiver(this);
        } else {
            this.context.unregisterReceiver(this);
            try {
                ((NetworkStateReceiver) null).hashCode();
            } catch (Throwable th) {
                throw th;
            }
        }
        int i = stateB + 11;
        stateA = i % 128;
        int i2 = i % 2;
    }

    /**
     * Both paths store the flag before walking listeners, so a listener that calls isConnected()
     * during the walk sees the new value.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        int i = stateB + 11;
        stateA = i % 128;
        int i2 = i % 2;
        Iterator<Trigger> it = null;
        try {
            // Only the action registered in the constructor is handled; a null action throws here
            // and is caught and logged below.
            if (!intent.getAction().equals(decode(30, '\0', 36).intern())) {
                return;
            }
            i = stateB + 9;
            stateA = i % 128;
            if (i % 2 == 0) {
                LogUtils.LogDebug(logTag, decode(66, '\0', 27).intern());
                // When this boolean extra is true, a listener copy is taken and the connectivity
                // query below is skipped; the loop after the try block then drains the copy and
                // stores the state as disconnected.
                if (intent.getBooleanExtra(decode(93, '\u3678', 14).intern(), false)) {
                    LogUtils.LogDebug(logTag, decode(107, '\0', 31).intern());
                    it = snapshotListeners().iterator();
                }
            } else {
                LogUtils.LogDebug(logTag, decode(110, '\0', 5).intern());
                if (intent.getBooleanExtra(decode(38, '\u3678', 72).intern(), false)) {
                    LogUtils.LogDebug(logTag, decode(107, '\0', 31).intern());
                    it = snapshotListeners().iterator();
                }
            }
            // Reached when the extra is absent or false, so the active network decides the state.
            if (it == null) {
                ConnectivityManager conn = (ConnectivityManager) this.context.getSystemService(decode(175, '\0', 12).intern());
                NetworkInfo info = conn.getActiveNetworkInfo();
                boolean connected;
                // A null NetworkInfo (no active network) and a network that is present but not
                // connected both count as disconnected.
                if (info != null && info.isConnected()) {
                    LogUtils.LogDebug(logTag, decode(156, '\ua7d0', 8).intern() + info.getTypeName() + decode(164, '\ue000', 11).intern());
                    connected = true;
                } else {
                    connected = false;
                }

                if (connected) {
                    setConnected(true);
                    notifyConnected();
                    return;
                }
                setConnected(false);
                notifyDisconnected();
                return;
            }
        } catch (Exception e) {
            // Failures in the checks or the lookup are logged through ErrorReporter and swallowed;
            // if one happens before setConnected, the previous flag is kept.
            ErrorReporter.logError(logTag, decode(138, '\0', 18).intern(), e, false);
            return;
        }

        // Only reached in the extra case: advances through the copy without calling the entries,
        // then sets the flag to false once the iterator is exhausted.
        while (true) {
            try {
                if (!it.hasNext()) {
                    setConnected(false);
                    break;
                }
            } catch (Exception e) {
                ErrorReporter.logError(logTag, decode(138, '\0', 18).intern(), e, false);
                return;
            }
            i = stateB + 59;
            stateA = i % 128;
            i2 = i % 2;
            try {
                it.next();
            } catch (Exception e) {
                ErrorReporter.logError(logTag, decode(138, '\0', 18).intern(), e, false);
                return;
            }
        }
        i = stateA + 111;
        stateB = i % 128;
        if (i % 2 == 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Synchronized read, so a value written on the broadcast thread is visible to other threads.
     */
    public final synchronized boolean isConnected() {
        int i1 = stateA + 117;
        stateB = i1 % 128;
        boolean z3;
        if (i1 % 2 == 0) {
            z3 = this.connected;
            try {
                ((NetworkStateReceiver) null).hashCode();
            } catch (Throwable th) {
                throw th;
            }
        } else {
            z3 = this.connected;
        }
        return z3;
    }

    /**
     * Synchronized write paired with isConnected for cross-thread visibility.
     */
    private synchronized void setConnected(boolean z) {
        int i = stateB + 85;
        stateA = i % 128;
        int i2 = i % 2;
        this.connected = z;
        i = stateA + 51;
        stateB = i % 128;
        int i3 = i % 2;
    }

    // Decodes an obfuscated string from the character table
    private static String decode(int start, char key, int length) {
        // Builds a string of the given length from table entries starting at start. Each char is
        // XORed with its index times mask and with key, so start + length must stay within the
        // table.
        int i = stateA + 115;
        stateB = i % 128;
        int j = i % 2;
        char[] charsArr = new char[length];
        int i3 = 0;
        while (i3 < length) {
            int i4 = stateB + 17;
            stateA = i4 % 128;
            int i5 = i4 % 2;
            charsArr[i3] = (char) (int) (chars[start + i3] ^ i3 * mask ^ key);
            i3++;
            i4 = stateA + 65;
            stateB = i4 % 128;
            int _v = i4 % 2;
        }
        return new String(charsArr);
    }

    /**
     * Sets the table and mask that decode reads; the static initializer calls it before the first
     * decode.
     */
    static void initTable() {
        chars = new char[]{};
        mask = -5579604384197900549L;
    }
}
