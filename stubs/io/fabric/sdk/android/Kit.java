// Stand-in for Fabric's kit type (see io.fabric.sdk.android.f).
package io.fabric.sdk.android;

public abstract class Kit {
}
