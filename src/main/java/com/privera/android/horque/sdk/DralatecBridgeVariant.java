package com.privera.android.horque.sdk;

/**
 * Adds nothing, so it behaves exactly like DralatecBridge.
 */
public class DralatecBridgeVariant extends DralatecBridge
{

}
