/*
 * Extends SupersonicAdapter without changes, so it behaves exactly the same.
 */
package com.privera.android.horque.sdk;

public class SupersonicAdapterDefault extends SupersonicAdapter
{
}
