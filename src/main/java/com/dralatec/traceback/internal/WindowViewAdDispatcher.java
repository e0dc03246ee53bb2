/*
 * Sends each IWindowViewAdListener callback to two listeners. The primary listener is called
 * directly on the calling thread. The handler listener is called later by a small task posted
 * through owner.runOnConnectorThread, and the primary is always called before that task is handed
 * over. Before either call, the view is cast to WebView and the last argument to View, so both
 * listeners get the same narrowed objects.
 */
package com.dralatec.traceback.internal;

import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IWindowViewAdListener;

import org.json.JSONObject;

/**
 * Dispatches {@link IWindowViewAdListener} callbacks to both the client listener
 * and {@link AdEventHolder}.
 */
final class WindowViewAdDispatcher implements IWindowViewAdListener {
    /**
     * Called synchronously; if it throws, the handler task for that event is never posted.
     */
    private IWindowViewAdListener primaryListener;
    /**
     * Reached only through the tasks posted via runOnConnectorThread, never called directly here.
     */
    private IWindowViewAdListener handlerListener;
    private AdEventHolder owner;

    WindowViewAdDispatcher(AdEventHolder owner, IWindowViewAdListener primary, IWindowViewAdListener handler) {
        this.owner = owner;
        this.primaryListener = primary;
        this.handlerListener = handler;
    }

    @Override
    public final void onAdClicked(JSONObject role, Object view_, Object param, Object activity_) {
        WebView view = (WebView) view_;
        // The argument named activity is narrowed to View, not Activity, so passing an Activity
        // throws ClassCastException before any listener is called.
        View activity = (View) activity_;
        primaryListener.onAdClicked(role, view, param, activity);
        IWindowViewAdListener handler = handlerListener;
        owner.runOnConnectorThread(new AdClickedRunnable(handler, role, view, param, activity));
    }

    @Override
    public final void onAdClickedFromJs(JSONObject role, Object view_, Object param, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onAdClickedFromJs(role, view, param, activity);
        IWindowViewAdListener handler = handlerListener;
        // A click from JavaScript is posted as an AdClickRunnable, a different task class from the
        // AdClickedRunnable used for ordinary clicks.
        owner.runOnConnectorThread(new AdClickRunnable(handler, role, view, param, activity));
    }

    @Override
    public final void onAdClosed(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onAdClosed(role, view, activity);
        IWindowViewAdListener handler = handlerListener;
        owner.runOnConnectorThread(new AdClosedRunnable(handler, role, view, activity));
    }

    @Override
    public final void onAdDisplayed(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onAdDisplayed(role, view, activity);
        IWindowViewAdListener handler = handlerListener;
        owner.runOnConnectorThread(new AdDisplayedTask(handler, role, view, activity));
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onAdDisplayedExtra(role, view, activity);
        IWindowViewAdListener handler = handlerListener;
        owner.runOnConnectorThread(new AdDisplayedExtraTask(handler, role, view, activity));
    }

    @Override
    public final void onCustomEvent(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onCustomEvent(role, view, activity);
        IWindowViewAdListener handler = handlerListener;
        owner.runOnConnectorThread(new CustomEventTask(handler, role, view, activity));
    }

    @Override
    public final void onViewAttached(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onViewAttached(role, view, activity);
        IWindowViewAdListener handler = handlerListener;
        owner.runOnConnectorThread(new ViewAttachedTask(handler, role, view, activity));
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject role, Object view_, Object param, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onWebChromeClientEvent(role, view, param, activity);
        IWindowViewAdListener handler = handlerListener;
        // param is forwarded untouched to both listeners.
        owner.runOnConnectorThread(new WebChromeClientEventTask(handler, role, view, param, activity));
    }
}
