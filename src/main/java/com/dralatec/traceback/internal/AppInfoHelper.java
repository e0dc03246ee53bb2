/*
 * Reads facts about the host app: a permission check, the package name, installer, version code,
 * version name and label copied into a caller's JSONObject, and a one-character code chosen by
 * which of two classes can be loaded. Every key, log tag, message and code comes from
 * decodeString, which builds a string from a slice of scrambleChars.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoHelper {
    private static char[] scrambleChars = {};
    private static long scrambleKey = 8157639116574852158L;

    public static boolean hasPermission(Context context, String permission) {
        int result = context.checkCallingOrSelfPermission(permission);
        // Only PERMISSION_GRANTED counts, and checkCallingOrSelfPermission counts the calling
        // process as well as this app.
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static void addAppInfo(Context context, JSONObject info) {
        String str = decodeString(2, (char) 34123, 15).intern();
        String packageName = context.getPackageName();
        try {
            // Each put sits in its own try, so one failure is logged and the remaining facts are
            // still added.
            info.put(decodeString(0, (char) 0, 2).intern(), packageName);
        } catch (JSONException e) {
            LogUtils.LogError(str, decodeString(17, (char) 0, 34).intern(), e);
        }
        PackageManager pm = context.getPackageManager();
        try {
            // getInstallerPackageName can return null, and a null value leaves the key out of the
            // JSON.
            info.put(decodeString(51, (char) 0, 2).intern(), pm.getInstallerPackageName(packageName));
        } catch (JSONException e) {
            LogUtils.LogDebug(str, decodeString(53, (char) 0, 52).intern() + e.getLocalizedMessage());
        }
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            // The version code is stored as a decimal string, so 42 becomes "42".
            info.put(decodeString(105, (char) 0, 2).intern(), Integer.toString(packageInfo.versionCode));
            info.put(decodeString(107, (char) 12839, 2).intern(), packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(str, decodeString(109, (char) 11577, 33).intern() + packageName + decodeString(142, (char) 0, 10).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(str, decodeString(152, (char) 16520, 46).intern() + e.getLocalizedMessage());
        }
        try {
            // Looked up separately, so a failure here does not undo the version fields.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            info.put(decodeString(198, (char) 0, 2).intern(), pm.getApplicationLabel(applicationInfo).toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(str, decodeString(109, (char) 11577, 33).intern() + packageName + decodeString(142, (char) 0, 10).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(str, decodeString(200, (char) 64330, 43).intern() + e.getLocalizedMessage());
        }
    }

    public static String detectPlatform() {
        try {
            // The first class found decides; the second is tried only when the first is missing,
            // and a third code is returned when neither loads.
            Class.forName(decodeString(243, (char) 16363, 30).intern());
            return decodeString(273, (char) 0, 1).intern();
        } catch (ClassNotFoundException e) {
            try {
                Class.forName(decodeString(274, (char) 0, 49).intern());
                return decodeString(323, (char) 23700, 1).intern();
            } catch (ClassNotFoundException e2) {
                return decodeString(324, (char) 0, 1).intern();
            }
        }
    }

    // Decodes each char by xor with its position times the key and with the given key.
    private static String decodeString(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // The long product of index and scrambleKey is cut to 16 bits by the char cast.
            chars[i] = (char) (int) (scrambleChars[offset + i] ^ i * scrambleKey ^ key);
        }
        return new String(chars);
    }
}
