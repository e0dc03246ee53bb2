package com.dralatec.traceback;

/**
 * Events of a tracked ad WebView; implementors take the view and its owner as they come.
 */
public interface IWebViewAdListener extends IAdListener<Object, Object> {
}
