/*
 * Declares a callback that receives a Bundle and returns a boolean result.
 */
package com.privera.android.horque;

import android.os.Bundle;

public interface BundleHandler
{
	public boolean handle(Bundle data);
}
