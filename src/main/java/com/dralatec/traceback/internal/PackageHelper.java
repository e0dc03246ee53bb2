/*
 * Answers questions about installed packages through the application context's PackageManager:
 * whether a package is installed, its install and update times, and the uid of a package whose
 * name is decoded. Lookups return a fallback rather than throwing: null, false, 0 or -1. Listing
 * applications or package names runs asynchronously by posting a PackageQueryTask to
 * BackgroundExecutor, which reports through the two callback interfaces.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import java.util.List;

public final class PackageHelper {
    /**
     * Holds the application context rather than the passed one, so the helper does not keep a
     * shorter-lived context such as an activity alive.
     */
    Context appContext;

    public PackageHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /** Decodes an obfuscated string with the block cipher. */
    private static String decodeString(String encoded) {
        Object source = encoded;
        int step = guardCounter + 83;
        guardSeed = step % 128;
        decode:
        {
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
                if (encoded == null) {
                    break decode;
                }
            } else if (encoded == null) {
                break decode;
            }
            source = encoded.toCharArray();
            step = guardSeed + 73;
            guardCounter = step % 128;
        }
        // The encoded characters are decrypted two at a time with BlockCipher and the four key
        // chars; the first decrypted char is the length of the text that follows it.
        char[] data = (char[]) source;
        char[] result = new char[data.length];
        char[] pair = new char[2];

        step = guardSeed + 11;
        guardCounter = step % 128;

        // Input is read in pairs, so its length must be even.
        for (int i = 0; i < data.length; i += 2) {
            pair[0] = data[i];
            pair[1] = data[i + 1];

            BlockCipher.decrypt(pair, cipherKeyA, cipherKeyB, cipherKeyC, cipherKeyD);

            result[i] = pair[0];
            result[i + 1] = pair[1];
        }

        // result[0] holds the string length, so a value of 5 returns characters 1 through 5.
        char len = result[0];
        return new String(result, 1, len);
    }

    /**
     * Key parts passed to BlockCipher.decrypt in the order A, B, C, D.
     */
    private static char cipherKeyA = '\uddfa';
    private static char cipherKeyB = '\ud4ae';
    private static char cipherKeyC = '\u711c';
    private static char cipherKeyD = '\u7401';

    // Counters that drive the opaque branch conditions.
    static int guardCounter;

    static int guardSeed = 1;

    //Returns null in case package is not installed!
    private ApplicationInfo getApplicationInfo2(String packageName) {
        int step = guardCounter + 111;
        guardSeed = step % 128;
        ApplicationInfo info;
        try {
            // A flags value of 0 asks only for the basic ApplicationInfo; an unknown package
            // returns null silently, while any other exception is logged and also returns null.
            info = appContext.getPackageManager().getApplicationInfo(packageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception e) {
            LogUtils.LogError(decodeString("").intern(),
                    decodeString("").intern() + e.getLocalizedMessage());
            return null;
        }
        step = guardSeed + 113;
        guardCounter = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }

        return info;
    }

    /**
     * Receives the list produced by the background query started in loadApplicationInfos.
     */
    public static interface ApplicationInfosCallback {

        public void onApplicationInfos(List<ApplicationInfo> applicationInfos);

    }

    /**
     * Receives the package names found for the PackageListRequest built in loadPackageNames.
     */
    public static interface PackageNamesCallback {

        public void onPackageNames(List<String> packageNames);

    }

    /**
     * True exactly when getApplicationInfo2 finds the package, so a lookup failing for any other
     * reason also counts as not installed.
     */
    public boolean isInstalled(String packageName) {
        int step = guardCounter + 121;
        guardSeed = step % 128;
        if (getApplicationInfo2(packageName) != null) {
            step = guardSeed + 19;
            guardCounter = step % 128;
            return true;
        }
        step = guardSeed + 123;
        guardCounter = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return false;
    }

    public long getLastUpdateTime(String packageName) {
        int step = guardSeed + 125;
        guardCounter = step % 128;
        long lastUpdateTime;
        try {
            // Flags of 1 or 0 only decide whether activities are included in the PackageInfo and
            // do not change lastUpdateTime; any failure, including an unknown package, returns 0.
            lastUpdateTime = (step % 2 != 0
                    ? appContext.getPackageManager().getPackageInfo(packageName, 1)
                    : appContext.getPackageManager().getPackageInfo(packageName, 0)).lastUpdateTime;
        } catch (Throwable e) {
            return 0L;
        }
        step = guardCounter + 5;
        guardSeed = step % 128;
        return lastUpdateTime;
    }

    public long getFirstInstallTime(String packageName) {
        int step = guardSeed + 105;
        guardCounter = step % 128;
        long firstInstallTime;
        try {
            // Same lookup as getLastUpdateTime but reading firstInstallTime, so a result of 0 can
            // also mean the lookup failed.
            firstInstallTime = (step % 2 != 0
                    ? appContext.getPackageManager().getPackageInfo(packageName, 1)
                    : appContext.getPackageManager().getPackageInfo(packageName, 0)).firstInstallTime;
        } catch (Throwable e) {
            return 0L;
        }
        step = guardSeed + 41;
        guardCounter = step % 128;
        return firstInstallTime;
    }

    public int getUid() {
        // The package name comes from decodeString; its uid is returned, or -1 when
        // getApplicationInfo2 gives null.
        ApplicationInfo info = getApplicationInfo2(decodeString("").intern());
        if (info != null) {
            int step = guardSeed + 41;
            guardCounter = step % 128;
            if (step % 2 != 0) {
                int uid = info.uid;
                ((PackageHelper) null).hashCode();
                return uid;
            }
            return info.uid;
        }

        int step = guardCounter + 11;
        guardSeed = step % 128;
        if (step % 2 == 0) {
            ((PackageHelper) null).hashCode();
        }
        return -1;
    }

    public void loadApplicationInfos(final ApplicationInfosCallback callback) {
        // Returns at once; PackageQueryTask runs on BackgroundExecutor's worker with this helper
        // and the callback.
        BackgroundExecutor.postToWorker(new PackageQueryTask(this, callback));
        int step = guardCounter + 25;
        guardSeed = step % 128;
    }

    public void loadPackageNames(List<String> filterPackages,
                                 final PackageHelper.PackageNamesCallback callback) {
        // The filter list and callback are wrapped in a PackageListRequest and sent down the same
        // PackageQueryTask path as loadApplicationInfos, also without blocking the caller.
        PackageListRequest request = new PackageListRequest(this, filterPackages, callback);
        BackgroundExecutor.postToWorker(new PackageQueryTask(this, request));
        int step = guardCounter + 115;
        guardSeed = step % 128;
        if (step % 2 == 0) {
            ((PackageHelper) null).hashCode();
        }
    }

}
