package com.dralatec.traceback;

/**
 * Events of an ad WebView inside a matched window view; implementors take the view and its owner as they come.
 */
public interface IWindowViewAdListener extends IAdListener<Object, Object> {
}
