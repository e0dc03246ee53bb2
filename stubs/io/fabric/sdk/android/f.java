// Stand-in for Fabric, which starts the Crashlytics kits; the kits keep what they are given (see
// com.crashlytics.android.a_2), since Fabric's servers can't be had here.
package io.fabric.sdk.android;

import android.content.Context;

public class f {
    static Kit[] kits = new Kit[0];

    /** Starts the kits. */
    public static void a(Context context, Kit... started) {
        // Replaces earlier kits; Fabric ignores every start after the first.
        kits = started;
    }

    /** The started kit of a type. */
    public static <T extends Kit> T kit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        throw new IllegalStateException("Fabric has not started " + type.getName());
    }
}
