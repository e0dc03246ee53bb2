/*
 * Callback added through setupFrameListener and removed through removeFrameListener; it is called
 * with no arguments.
 */
package com.dralatec.traceback;

/**
 * Called when the frame of the current activity changes.
 */
public interface FrameListener {

    void onFrameChanged();
}
