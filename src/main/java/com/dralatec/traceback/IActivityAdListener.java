package com.dralatec.traceback;

/**
 * Events of an ad WebView in a matched activity; implementors take the view and its owner as they come.
 */
public interface IActivityAdListener extends IAdListener<Object, Object> {
}
