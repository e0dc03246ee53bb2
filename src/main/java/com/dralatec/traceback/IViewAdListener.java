package com.dralatec.traceback;

/**
 * Events of an ad view found in a window; implementors take the view and its owner as they come.
 */
public interface IViewAdListener extends IAdListener<Object, Object> {
}
