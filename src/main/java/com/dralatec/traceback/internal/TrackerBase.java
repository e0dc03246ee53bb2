/*
 * Detects which attribution and analytics SDKs are in the app, builds one initializer per SDK
 * found, and starts each with a forwarder that points back to this tracker. Each availability
 * check calls a subclass hook for the SDK's Class and treats any Throwable as "absent". Events are
 * packed into a three-key JSON object. Attribution records are passed, together with a hash of
 * their parameters, to a PendingRequestCallback after an asynchronous storage read keyed by event
 * name. Two nested subclasses supply the hooks: one resolves classes by name at runtime, the other
 * returns class literals. Most methods also read and write the shared static counters flowSeed and
 * flowState.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.tenjin.android.TenjinSDK;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement the six getXClass hooks; the rest of the behaviour is final or static
 * and relies on those hooks to report SDK presence.
 */
public abstract class TrackerBase {
    /**
     * Built once in the constructor from the context and two decoded names; recordAttribution
     * reads from it by event name.
     */
    AsyncStorage storage;
    /**
     * Filled only by start and never cleared, so a second start call appends a second set of
     * initializers and initializes all of them again.
     */
    private List<ContextInitializer> trackers = new ArrayList<>();
    /**
     * Kept for package code through getRequester; nothing in this class calls it directly.
     */
    AdRequester requester;

    public TrackerBase(Context context, AdRequester requester) {
        storage = new AsyncStorage(context,
                decodeString(0, '\uceeb', 27).intern(),
                decodeString(27, '\0', 26).intern());
        this.requester = requester;
    }

    /**
     * Static accessor that lets package classes holding a TrackerBase reach its storage without
     * field access.
     */
    static AsyncStorage getStorage(TrackerBase tracker) {
        int i = flowSeed + 13;
        flowState = i % 128;
        int i1 = i % 2;
        AsyncStorage storage = tracker.storage;
        int i2 = flowSeed + 123;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return storage;
    }

    static AdRequester getRequester(TrackerBase tracker) {
        int i = flowSeed + 81;
        flowState = i % 128;
        int i1 = i % 2;
        AdRequester requester = tracker.requester;
        int i2 = flowState + 89;
        flowSeed = i2 % 128;
        if (i2 % 2 != 0) {
            return requester;
        }
        int length = ((Object[]) null).length;
        return requester;
    }

    /**
     * Returns true whenever getTenjinClass returns normally and false when it throws anything. The
     * parity of flowSeed + 49 only chooses which log strings are written.
     */
    private boolean isTenjinAvailable() {
        int i = flowSeed + 49;
        flowState = i % 128;
        int i1 = i % 2 != 0 ? 0 : 1;
        try {
            String tag;
            String message;
            if (i1 != 1) {
                getTenjinClass();
                tag = decodeString(67, '\u677d', 123).intern();
                message = decodeString(9904, '\0', 94);
            } else {
                getTenjinClass();
                tag = decodeString(53, '\u677d', 25).intern();
                message = decodeString(400, '\0', 20);
            }
            LogUtils.LogDebug(tag, message.intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(420, '\u89a5', 25).intern());
            return false;
        }
        int i2 = flowState + 59;
        flowSeed = i2 % 128;
        if (i2 % 2 != 0) {
            return true;
        }
        int i3 = 98 / 0;
        return true;
    }

    /**
     * Returns false if getYandexClass throws. Otherwise the result follows the parity of flowState
     * + 87: odd gives i1 = 65 and sets available; even gives 42 and leaves it false. Example:
     * flowState 0 gives 87, odd, so the result is true.
     */
    private boolean isYandexAvailable() {
        int i = flowState + 87;
        flowSeed = i % 128;
        int i1 = i % 2 == 0 ? 42 : 65;
        boolean available = false;
        try {
            if (i1 != 42) {
                getYandexClass();
                LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                        decodeString(445, '\u9f85', 24).intern());
                available = true;
            } else {
                getYandexClass();
                LogUtils.LogDebug(decodeString(127, '\u677d', 86).intern(),
                        decodeString(7094, '\u9f85', 83).intern());
            }
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(469, '\0', 29).intern());
            return false;
        }
        int i2 = flowSeed + 107;
        flowState = i2 % 128;
        if (i2 % 2 == 0) {
            return available;
        }
        ((TrackerBase) null).superHashCode();
        return available;
    }

    /**
     * Returns false if getAdjustClass throws. Otherwise the result follows the parity of flowSeed
     * + 51: even gives i1 = 45, the branch that sets available. Example: flowSeed 1 gives 52,
     * even, so the result is true; flowSeed 2 gives 53, odd, so it is false even though the class
     * was found.
     */
    private boolean isAdjustAvailable() {
        int i = flowSeed + 51;
        flowState = i % 128;
        int i1 = i % 2 != 0 ? 70 : 45;
        boolean available = false;
        try {
            if (i1 != 45) {
                getAdjustClass();
                LogUtils.LogDebug(decodeString(14, '\u677d', 96).intern(),
                        decodeString(27155, '\ucb47', 25).intern());
            } else {
                getAdjustClass();
                LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                        decodeString(259, '\ucb47', 20).intern());
                available = true;
            }
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(279, '\0', 25).intern());
            return false;
        }
        int i2 = flowSeed + 31;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return available;
    }

    /**
     * Returns false only when getSingularClass throws; a normal return logs success.
     */
    private boolean isSingularAvailable() {
        int i = flowSeed + 121;
        flowState = i % 128;
        int i1 = i % 2;
        try {
            getSingularClass();
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(351, '\uf4a9', 22).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(373, '\0', 27).intern());
            return false;
        }
        int i2 = flowSeed + 47;
        flowState = i2 % 128;
        if (i2 % 2 == 0) {
            return true;
        }
        int i3 = 61 / 0;
        return true;
    }

    /**
     * Returns false only when getAppsFlyerClass throws. trackInstall also uses this check to gate
     * AppsFlyer processing.
     */
    private boolean isAppsFlyerAvailable() {
        int i = flowSeed + 29;
        flowState = i % 128;
        int i1 = i % 2;
        try {
            getAppsFlyerClass();
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(208, '\u50ec', 23).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(231, '\u1e22', 28).intern());
            return false;
        }
        int i2 = flowSeed + 7;
        flowState = i2 % 128;
        int i3 = i2 % 2;
        return true;
    }

    /**
     * Returns false only when getKochavaClass throws; the success and failure messages differ only
     * in their decoded text.
     */
    private boolean isKochavaAvailable() {
        int i = flowSeed + 27;
        flowState = i % 128;
        int i1 = i % 2;
        try {
            getKochavaClass();
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(304, '\0', 21).intern());
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeString(53, '\u677d', 25).intern(),
                    decodeString(325, '\0', 26).intern());
            return false;
        }
        int i2 = flowState + 63;
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
        return true;
    }

    /**
     * Thin wrapper that delegates to buildEventJson and returns the same object.
     */
    static JSONObject buildEvent(String event, Map params, String mk) {
        int i = flowSeed + 67;
        flowState = i % 128;
        int i1 = i % 2;
        JSONObject json = buildEventJson(event, params, mk);
        int i2 = flowState + 9;
        flowSeed = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 63 / 0;
            return json;
        }
        return json;
    }

    /**
     * The order of the checks fixes the order of the list and therefore the order of
     * initialization. Any Throwable stops the remaining checks and initializations and is
     * reported, not rethrown. Initializers that already ran stay initialized and stay in the list.
     */
    public final void start(Context context) {
        try {
            if (isAppsFlyerAvailable()) {
                trackers.add(new AppsFlyerAttributionFetcher());
            }
            if (isAdjustAvailable()) {
                trackers.add(new AdjustAttributionFetcher());
            }
            if (isKochavaAvailable()) {
                int i = flowSeed + 33;
                flowState = i % 128;
                int i1 = i % 2;
                if (i1 == 0) {
                    // Kochava's fetcher comes from a factory method rather than a constructor.
                    trackers.add(KochavaAttributionFetcher.create());
                } else {
                    trackers.add(KochavaAttributionFetcher.create());
                    ((TrackerBase) null).superHashCode();
                }
                int i2 = flowState + 97;
                flowSeed = i2 % 128;
                int i3 = i2 % 2;
            }
            if (isSingularAvailable()) {
                trackers.add(new SingularAttributionFetcher());
            }
            if (isTenjinAvailable()) {
                trackers.add(new TenjinAttributionFetcher());
            }
            if (isYandexAvailable()) {
                trackers.add(new MetricaDeviceReporter());
                int i = flowSeed + 11;
                flowState = i % 128;
                int i1 = i % 2;
            }
            // Added whether or not any SDK was found, so the list always has at least this entry
            // before the loop runs.
            trackers.add(new ReferrerHandler());
            for (ContextInitializer init : trackers) {
                // Each initializer gets its own MapEventForwarder, but every forwarder wraps this
                // same tracker instance.
                init.initialize(context, new MapEventForwarder(this));
            }
        } catch (Throwable th) {
            // Failures are reported through ErrorReporter with no extra data map, so start returns
            // normally to its caller.
            ErrorReporter.logErrorWithData(decodeString(53, '\u677d', 25).intern(),
                    decodeString(78, '\ue23a', 30).intern(),
                    decodeString(108, '\u980f', 11).intern(), th, null);
        }
    }

    /**
     * Acts only when AppsFlyer is detected. It then hands the context and JSON to
     * AppsFlyerAttributionFetcher.process, and no other SDK is consulted. Any failure is reported
     * and swallowed.
     */
    public final void trackInstall(Context context, JSONObject jObject) {
        int i = flowSeed + 83;
        flowState = i % 128;
        int i1 = i % 2;
        try {
            boolean appsFlyerAvailable;
            if (i1 == 0) {
                appsFlyerAvailable = isAppsFlyerAvailable();
            } else {
                appsFlyerAvailable = isAppsFlyerAvailable();
                ((TrackerBase) null).superHashCode();
            }
            if (!appsFlyerAvailable) {
                return;
            }
            AppsFlyerAttributionFetcher.process(context, jObject);
        } catch (Throwable th) {
            ErrorReporter.logErrorWithData(decodeString(53, '\u677d', 25).intern(),
                    decodeString(133, '\ua8b2', 26).intern(),
                    decodeString(159, '\0', 9).intern(), th, null);
            return;
        }
        int i2 = flowState + 35;
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Does nothing when params is null. Otherwise it starts an asynchronous read of a value stored
     * under a fixed prefix plus the event name. The callback receives the tracker, the params
     * hash, the event, the params and mk, so its work happens after this method returns.
     */
    static void recordAttribution(TrackerBase tracker, String event, Map params, String mk) {
        int i = flowState + 115;
        flowSeed = i % 128;
        if (i % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        if (params != null) {
            // Map.hashCode is the sum of the entry hashes, so maps with equal contents give the
            // same hex string whatever their iteration order. Example: a hash of 255 becomes "ff".
            String hash = Integer.toHexString(params.hashCode());
            tracker.storage.getStringAsync(decodeString(119, '\0', 14).intern() + event,
                    new PendingRequestCallback(tracker, hash, event, params, mk));
        }
        int i3 = flowSeed + 9;
        flowState = i3 % 128;
        if (i3 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Each hook must return the SDK's Class or throw. Callers catch Throwable, so both
     * ClassNotFoundException and linkage errors count as "absent".
     */
    protected abstract Class getYandexClass() throws ClassNotFoundException;

    protected abstract Class getTenjinClass() throws ClassNotFoundException;

    protected abstract Class getAppsFlyerClass() throws ClassNotFoundException;

    protected abstract Class getAdjustClass() throws ClassNotFoundException;

    protected abstract Class getKochavaClass() throws ClassNotFoundException;

    protected abstract Class getSingularClass() throws ClassNotFoundException;

    /**
     * Writes three keys: the event name, a JSONObject built from params, and mk. If a put throws
     * JSONException, the error is logged and the object is returned with only the keys added
     * before the failure.
     */
    static JSONObject buildEventJson(String event, Map<String, String> params, String mk) {
        JSONObject je = new JSONObject();
        try {
            je.put(decodeString(168, '\u1dc4', 3).intern(), event);
            je.put(decodeString(171, '\u0930', 3).intern(), new JSONObject(params));
            je.put(decodeString(174, '\u6492', 4).intern(), mk);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(53, '\u677d', 25).intern(),
                    decodeString(178, '\uec92', 30).intern(), e);
        }
        int i = flowSeed + 125;
        flowState = i % 128;
        if (i % 2 == 0) {
            return je;
        }
        int length = ((Object[]) null).length;
        return je;
    }


    // Encoded character table and key used by decodeString.
    private static char[] encodedChars = {};

    private static long decodeKey = -3817519375918055363L;

    // Counters that drive the opaque branch conditions.
    static int flowSeed;

    /**
     * flowSeed starts at 1 and flowState at the default 0. Every update has the form (counter +
     * constant) % 128, so with non-negative starting values both stay within 0..127.
     */
    static int flowState;

    static {
        flowSeed = 1;
    }

    /**
     * Builds a string of length i from encodedChars starting at offset n, combining each entry
     * with the key and the char c. The branch depends on flowSeed + 41, and flowSeed is not
     * changed inside the loop, so every iteration takes the same branch. Example: flowSeed 1 gives
     * 42, even, so the XOR path runs for every index. An i of 0 yields an empty string.
     */
    static String decodeString(int n, char c, int i) {
        char[] cArr = new char[i];
        int i2 = 0;
        while (i2 < i) {
            int state = flowSeed + 41;
            flowState = state % 128;
            if (state % 2 != 0) {
                cArr[i2] = (char) (int) (encodedChars[n % i2] % (i2 | decodeKey) | c);
                i2 += 42;
                continue;
            }
            // For index k, the character is table[n + k] XOR (k * decodeKey) XOR c, computed as a
            // long, and the cast to char keeps only the low 16 bits.
            cArr[i2] = (char) (int) (encodedChars[n + i2] ^ i2 * decodeKey ^ c);
            i2++;
        }
        String str = new String(cArr);
        int next = flowState + 35;
        flowSeed = next % 128;
        if (next % 2 != 0) {
            return str;
        }
        ((TrackerBase) null).superHashCode();
        return str;
    }

    /**
     * Calls Object.hashCode through super, giving the identity-based hash rather than any
     * override.
     */
    private int superHashCode() {
        return super.hashCode();
    }


    /**
     * Resolves each SDK class by name through Class.forName. A ClassNotFoundException propagates
     * to the availability checks, which then report the SDK as absent. It keeps its own counters,
     * lookupSeed and lookupState, separate from the outer class's counters.
     */
    static class ReflectiveSdkLookup extends TrackerBase {

        /**
         * Mixed into every character produced by decodeClassName.
         */
        private static long nameKey = -5681879956795161637L;

        private static int lookupState;

        private static int lookupSeed = 1;

        public ReflectiveSdkLookup(Context context, AdRequester adRequester) {
            super(context, adRequester);
        }

        @Override
        protected Class getYandexClass() throws ClassNotFoundException {
            int i = lookupSeed + 71;
            lookupState = i % 128;
            int i1 = i % 2;
            Class c = Class.forName(decodeClassName("").intern());
            int i2 = lookupSeed + 113;
            lookupState = i2 % 128;
            int i3 = i2 % 2;
            return c;
        }

        @Override
        protected Class getTenjinClass() throws ClassNotFoundException {
            int i = lookupState + 85;
            lookupSeed = i % 128;
            Class c;
            if (i % 2 != 0) {
                c = Class.forName(decodeClassName("").intern());
            } else {
                c = Class.forName(decodeClassName("").intern());
                int i1 = 17 / 0;
            }
            int i2 = lookupState + 95;
            lookupSeed = i2 % 128;
            int i3 = i2 % 2;
            return c;
        }

        @Override
        protected Class getAppsFlyerClass() throws ClassNotFoundException {
            int i = lookupSeed + 33;
            lookupState = i % 128;
            Class c;
            if (i % 2 != 0) {
                c = Class.forName(decodeClassName("").intern());
                int i1 = 25 / 0;
            } else {
                c = Class.forName(decodeClassName("").intern());
            }
            int i3 = lookupSeed + 85;
            lookupState = i3 % 128;
            if (i3 % 2 == 0) {
                return c;
            }
            int length = ((Object[]) null).length;
            return c;
        }

        @Override
        protected Class getAdjustClass() throws ClassNotFoundException {
            int i = lookupSeed + 95;
            lookupState = i % 128;
            Class c;
            if (i % 2 == 0) {
                c = Class.forName(decodeClassName("").intern());
            } else {
                c = Class.forName(decodeClassName("").intern());
                ((ReflectiveSdkLookup) null).superHashCode();
            }
            return c;
        }

        @Override
        protected Class getKochavaClass() throws ClassNotFoundException {
            int i = lookupSeed + 33;
            lookupState = i % 128;
            Class c;
            if (i % 2 != 0) {
                c = Class.forName(decodeClassName("").intern());
                int i1 = 97 / 0;
            } else {
                c = Class.forName(decodeClassName("").intern());
            }
            int i3 = lookupSeed + 43;
            lookupState = i3 % 128;
            if (i3 % 2 != 0) {
                int i4 = 11 / 0;
                return c;
            }
            return c;
        }

        @Override
        protected Class getSingularClass() throws ClassNotFoundException {
            int i = lookupState + 41;
            lookupSeed = i % 128;
            int i1 = i % 2;
            Class c = Class.forName(decodeClassName("").intern());
            int i2 = lookupSeed + 37;
            lookupState = i2 % 128;
            int i3 = i2 % 2;
            return c;
        }

        // Decodes an obfuscated class name; the first char is the key.
        private static String decodeClassName(String str) {
            // The first input character acts as a per-string key c. Each later character at
            // position p becomes cArr[p] XOR (p * c) XOR nameKey, truncated to char, so the result
            // is one character shorter than the input. Example: a four-character input yields
            // three characters.
            Object value = str;
            int i = lookupState + 105;
            lookupSeed = i % 128;
            if (i % 2 == 0) {
                ((ReflectiveSdkLookup) null).superHashCode();
            }
            if (str != null) {
                value = str.toCharArray();
                int i3 = lookupState + 83;
                lookupSeed = i3 % 128;
            }
            char[] cArr = (char[]) value;
            char c = cArr[0];
            char[] cArr2 = new char[cArr.length - 1];
            for (int i2 = 1; i2 < cArr.length; i2++) {
                cArr2[i2 - 1] = (char) (int) (cArr[i2] ^ i2 * c ^ nameKey);
            }
            return new String(cArr2);
        }

        private int superHashCode() {
            return super.hashCode();
        }
    }

    /**
     * Overrides all six hooks with class literals, so the name-based lookups in
     * ReflectiveSdkLookup never run for this type. If an SDK is missing at runtime, resolving its
     * literal throws NoClassDefFoundError, which the availability checks catch as a Throwable.
     */
    static final class DirectSdkLookup extends ReflectiveSdkLookup {

        public DirectSdkLookup(Context context, AdRequester adRequester) {
            super(context, adRequester);
        }

        @Override
        protected final Class getYandexClass() throws ClassNotFoundException {
            return YandexMetrica.class;
        }

        @Override
        protected final Class getTenjinClass() throws ClassNotFoundException {
            return TenjinSDK.class;
        }

        @Override
        protected final Class getAppsFlyerClass() throws ClassNotFoundException {
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class getAdjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class getKochavaClass() throws ClassNotFoundException {
            // Kochava's presence is tested through its com.kochava.base.Tracker class.
            return Tracker.class;
        }

        @Override
        protected final Class getSingularClass() throws ClassNotFoundException {
            return Singular.class;
        }
    }

}
