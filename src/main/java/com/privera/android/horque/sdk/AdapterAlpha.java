/*
 * Adds nothing to ActivityAdapter and inherits its behavior unchanged.
 */
package com.privera.android.horque.sdk;

import com.privera.android.horque.ActivityAdapter;

public class AdapterAlpha extends ActivityAdapter{
}
