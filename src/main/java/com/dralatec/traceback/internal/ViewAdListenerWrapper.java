/*
 * Forwards each view-ad event to two listeners. Every method casts its Object arguments to View
 * and Activity, calls the delegate directly on the calling thread, then wraps the same values in
 * an event-specific task for the connector listener and passes it to outer.runOnConnectorThread.
 * The delegate therefore finishes before the connector task is scheduled, and if the delegate or a
 * cast throws, the connector listener gets nothing for that event.
 */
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
        // A failed cast throws ClassCastException before either listener is called; a null
        // argument casts to null.
        View view = (View) arg1;
        Activity activity = (Activity) arg3;
        // For four-argument events the third argument is passed on uncast.
        delegate.onAdClicked(extra, view, arg2, activity);
        outer.runOnConnectorThread(new AdClickedRunnable(connectorListener, extra, view, arg2, activity));
    }

    @Override
    public final void onAdClickedFromJs(JSONObject extra, Object arg1, Object arg2, Object arg3) {
        View view = (View) arg1;
        Activity activity = (Activity) arg3;

        // This event goes to AdClickRunnable, not the AdClickedRunnable used by onAdClicked.
        delegate.onAdClickedFromJs(extra, view, arg2, activity);
        outer.runOnConnectorThread(new AdClickRunnable(connectorListener, extra, view, arg2, activity));
    }

    @Override
    public final void onAdClosed(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        // Three-argument events take the Activity from the second argument, not the third.
        Activity activity = (Activity) arg2;
        delegate.onAdClosed(extra, view, activity);
        outer.runOnConnectorThread(new AdClosedRunnable(connectorListener, extra, view, activity));
    }

    @Override
    public final void onAdDisplayed(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onAdDisplayed(extra, view, activity);
        // The connector task is built from the values already cast, so the connector listener sees
        // the same objects as the delegate.
        outer.runOnConnectorThread(new AdDisplayedTask(connectorListener, extra, view, activity));
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onAdDisplayedExtra(extra, view, activity);
        outer.runOnConnectorThread(new AdDisplayedExtraTask(connectorListener, extra, view, activity));
    }

    @Override
    public final void onCustomEvent(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onCustomEvent(extra, view, activity);
        outer.runOnConnectorThread(new CustomEventTask(connectorListener, extra, view, activity));
    }

    @Override
    public final void onViewAttached(JSONObject extra, Object arg1, Object arg2) {
        View view = (View) arg1;
        Activity activity = (Activity) arg2;
        delegate.onViewAttached(extra, view, activity);
        outer.runOnConnectorThread(new ViewAttachedTask(connectorListener, extra, view, activity));
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject extra, Object arg1, Object arg2, Object arg3) {
        View view = (View) arg1;
        Activity activity = (Activity) arg3;
        delegate.onWebChromeClientEvent(extra, view, arg2, activity);
        // The same View, uncast third argument and Activity reach both listeners.
        outer.runOnConnectorThread(new WebChromeClientEventTask(connectorListener, extra, view, arg2, activity));
    }
}
