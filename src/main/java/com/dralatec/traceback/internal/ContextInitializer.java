/*
 * Single-method contract that receives a Context together with an AdRecord to initialize from.
 */
package com.dralatec.traceback.internal;

import android.content.Context;

public interface ContextInitializer {
    void initialize(Context context, AdRecord adRecord);
}
