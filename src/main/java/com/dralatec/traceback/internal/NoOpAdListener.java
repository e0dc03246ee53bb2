/*
 * Gives all eight overridden IAdListener callbacks empty bodies, so any event sent here, with any
 * arguments including null, has no effect. The only state is a DelegatingAdListener reference
 * taken by the constructor, which none of the callbacks read.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IAdListener;

import org.json.JSONObject;

/**
 * Internal, no-op implementation of the {@link IAdListener} interface.
 *
 * @see DelegatingAdListener
 */
final class NoOpAdListener implements IAdListener {

    /**
     * Only stored; no method here reads it, so a null value is harmless.
     */
    private DelegatingAdListener delegator;

    NoOpAdListener(DelegatingAdListener delegatingAdListener) {
        delegator = delegatingAdListener;
    }

    @Override
    public final void onViewAttached(JSONObject data, Object viewObject, Object trackableAd) {}

    @Override
    public final void onAdDisplayed(JSONObject data, Object viewObject, Object trackableAd) {}

    @Override
    public final void onAdDisplayedExtra(JSONObject data, Object viewObject, Object trackableAd) {}

    /**
     * This callback has a different argument shape from the others, with a raw click event and a
     * click source instead of a view object, but it is ignored in the same way.
     */
    @Override
    public final void onAdClicked(JSONObject data, Object trackableAd, Object rawClickEvent, Object clickSource) {}

    @Override
    public final void onAdClosed(JSONObject data, Object viewObject, Object trackableAd) {}

    @Override
    public final void onCustomEvent(JSONObject data, Object viewObject, Object trackableAd) {}

    @Override
    public final void onAdClickedFromJs(JSONObject data, Object viewObject, Object trackableAd, Object clickUrl) {}

    @Override
    public final void onWebChromeClientEvent(JSONObject data, Object viewObject, Object trackableAd, Object messageObject) {}
}
