/*
 * Gives connectors a base view ad listener whose eight callbacks do nothing. A subclass overrides
 * only the events it needs and inherits empty bodies for the rest.
 */
package com.dralatec.traceback;

import org.json.JSONObject;

/**
 * An {@link IViewAdListener} that ignores every event.
 */
public class ViewAdListener implements IViewAdListener {

    /**
     * The data, view and owner passed in are never read or kept, so any event a subclass does not
     * override is dropped without a trace.
     */
    @Override
    public void onViewAttached(JSONObject data, Object view, Object owner) {}

    @Override
    public void onAdDisplayed(JSONObject data, Object view, Object owner) {}

    @Override
    public void onAdDisplayedExtra(JSONObject data, Object view, Object owner) {}

    @Override
    public void onAdClicked(JSONObject data, Object view, Object extra, Object owner) {}

    @Override
    public void onAdClosed(JSONObject data, Object view, Object owner) {}

    @Override
    public void onCustomEvent(JSONObject data, Object view, Object owner) {}

    @Override
    public void onAdClickedFromJs(JSONObject data, Object view, Object extra, Object owner) {}

    @Override
    public void onWebChromeClientEvent(JSONObject data, Object view, Object extra, Object owner) {}
}
