/*
 * Callbacks that receive the View when it is attached or detached.
 */
package com.dralatec.traceback.internal;

import android.view.View;

public interface ViewEventListener {
    void onViewDetached(View view);
    void onViewAttached(View view);
}
