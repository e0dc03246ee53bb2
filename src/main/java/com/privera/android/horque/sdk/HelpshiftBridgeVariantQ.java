/*
 * Adds nothing, so it behaves exactly like HelpshiftBridge.
 */
package com.privera.android.horque.sdk;

public class HelpshiftBridgeVariantQ extends HelpshiftBridge
{

}
