package com.dralatec.traceback.internal;

import android.app.Activity;
import android.view.View;

import com.dralatec.traceback.IViewAdListener;

import org.json.JSONObject;

/**
 * Wraps an {@link IViewAdListener}: every event goes to the delegate first,
 * then to the connector listener on the connector thread.
 *
 * @see IViewAdListener
 */
final class ViewAdListenerWrapper implements IViewAdListener {
    private IViewAdListener connectorListener;
    private IViewAdListener delegate;
    private AdEventHolder outer;

    ViewAdListenerWrapper(AdEventHolder outer, IViewAdListener delegate, IViewAdListener connectorListener) {
        this.outer = outer;
        this.delegate = delegate;
        this.connectorListener = connectorListener;
    }

    @Override
    public final void onAdClicked(JSONObject extra, Object arg1, Object arg2, Object arg3) {
        View view = (View) arg1;
        Activity activity = (Activity) arg3;
        delegate.onAdClicked(extra, view, arg2, activity);
        AdEventHolder.PrivateCtorHolderB h = outer.new PrivateCtorHolderB<View, Activity>();
        h.owner.runOnConnectorThread(new AdClickedRunnable(h, connectorListener, extra, view, arg2, activity));
    }

    @Override
    public final void onAdClickedFromJs(JSONObject extra, Object arg1, Object arg2, Object arg3) {
        View view = (View) arg1;
        Activity activity = (Activity) arg3;

        delegate.onAdClickedFromJs(extra, view, arg2, activity);
        AdEventHolder.PrivateCtorHolderE h = outer.new PrivateCtorHolderE<View, Activity>();
        h.owner.runOnConnectorThread(new AdClickRunnable(h, connectorListener, extra, view, arg2, activity));
    }

    @Override
    public final void onAdClosed(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onAdClosed(extra, view, activity);
        AdEventHolder.PrivateCtorHolderA h = outer.new PrivateCtorHolderA<View, Activity>();
        h.owner.runOnConnectorThread(new AdClosedRunnable(h, connectorListener, extra, view, activity));
    }

    @Override
    public final void onAdDisplayed(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onAdDisplayed(extra, view, activity);
        AdEventHolder.PrivateCtorHolderD h = outer.new PrivateCtorHolderD<View, Activity>();
        h.owner.runOnConnectorThread(new AdDisplayedTask(h, connectorListener, extra, view, activity));
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onAdDisplayedExtra(extra, view, activity);
        AdEventHolder.PrivateCtorHolderC h = outer.new PrivateCtorHolderC<View, Activity>();
        h.owner.runOnConnectorThread(new AdDisplayedExtraTask(h, connectorListener, extra, view, activity));
    }

    @Override
    public final void onCustomEvent(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onCustomEvent(extra, view, activity);
        AdEventHolder.PrivateCtorHolderG h = outer.new PrivateCtorHolderG<View, Activity>();
        h.owner.runOnConnectorThread(new CustomEventTask(h, connectorListener, extra, view, activity));
    }

    @Override
    public final void onViewAttached(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onViewAttached(extra, view, activity);
        AdEventHolder.PrivateCtorHolderF h = outer.new PrivateCtorHolderF<View, Activity>();
        h.owner.runOnConnectorThread(new ViewAttachedTask(h, connectorListener, extra, view, activity));
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject extra, Object arg1, Object arg2, Object arg3) {
        View view = (View) arg1;
        Activity activity = (Activity) arg3;
        delegate.onWebChromeClientEvent(extra, view, arg2, activity);
        AdEventHolder.PrivateCtorHolderH h = outer.new PrivateCtorHolderH<View, Activity>();
        h.owner.runOnConnectorThread(new WebChromeClientEventTask(h, connectorListener, extra, view, arg2, activity));
    }
}
