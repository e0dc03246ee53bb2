/*
 * Empty ActivityAdapter subclass that adds no members or behaviour.
 */
package com.privera.android.horque.sdk;

import com.privera.android.horque.ActivityAdapter;

public class HelpshiftBridgeVariantW extends ActivityAdapter
{
}
