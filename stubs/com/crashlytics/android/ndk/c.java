// Stand-in for the Crashlytics NDK kit (native crash reports; see com.crashlytics.android.a_2).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class c extends Kit {
}
