// Stand-in for IronSource's integration helper (see com.ironsource.mediationsdk.IronSource): checks
// that the SDK is set up in the app; the stand-in has no ad network adapters to check.
package com.ironsource.mediationsdk.c;

import android.app.Activity;
import android.util.Log;

public class b_2 {
    public static void a(Activity activity) {
        Log.i("IronSource", "integration: " + activity.getPackageName() + ", no ad network adapters");
    }
}
