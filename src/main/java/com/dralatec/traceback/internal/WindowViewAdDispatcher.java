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
    private IWindowViewAdListener primaryListener;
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
        View activity = (View) activity_;
        primaryListener.onAdClicked(role, view, param, activity);
        AdEventHolder.AdClickedHolder holder = owner.new AdClickedHolder((byte) 0);
        IWindowViewAdListener handler = handlerListener;
        holder.outer.runOnConnectorThread(new AdClickedRunnable(holder, handler, role, view, param, activity));
    }

    @Override
    public final void onAdClickedFromJs(JSONObject role, Object view_, Object param, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onAdClickedFromJs(role, view, param, activity);
        AdEventHolder.AdClickedFromJsHolder holder = owner.new AdClickedFromJsHolder((byte) 0);
        IWindowViewAdListener handler = handlerListener;
        holder.outer.runOnConnectorThread(new AdClickRunnable(holder, handler, role, view, param, activity));
    }

    @Override
    public final void onAdClosed(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onAdClosed(role, view, activity);
        AdEventHolder.AdClosedHolder holder = owner.new AdClosedHolder((byte) 0);
        IWindowViewAdListener handler = handlerListener;
        holder.outer.runOnConnectorThread(new AdClosedRunnable(holder, handler, role, view, activity));
    }

    @Override
    public final void onAdDisplayed(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onAdDisplayed(role, view, activity);
        AdEventHolder.AdDisplayedHolder holder = owner.new AdDisplayedHolder((byte) 0);
        IWindowViewAdListener handler = handlerListener;
        holder.outer.runOnConnectorThread(new AdDisplayedTask(holder, handler, role, view, activity));
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onAdDisplayedExtra(role, view, activity);
        AdEventHolder.AdDisplayedExtraHolder holder = owner.new AdDisplayedExtraHolder((byte) 0);
        IWindowViewAdListener handler = handlerListener;
        holder.outer.runOnConnectorThread(new AdDisplayedExtraTask(holder, handler, role, view, activity));
    }

    @Override
    public final void onCustomEvent(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onCustomEvent(role, view, activity);
        AdEventHolder.CustomEventHolder holder = owner.new CustomEventHolder((byte) 0);
        IWindowViewAdListener handler = handlerListener;
        holder.outer.runOnConnectorThread(new CustomEventTask(holder, handler, role, view, activity));
    }

    @Override
    public final void onViewAttached(JSONObject role, Object view_, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onViewAttached(role, view, activity);
        AdEventHolder.ViewAttachedHolder holder = owner.new ViewAttachedHolder((byte) 0);
        IWindowViewAdListener handler = handlerListener;
        holder.outer.runOnConnectorThread(new ViewAttachedTask(holder, handler, role, view, activity));
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject role, Object view_, Object param, Object activity_) {
        WebView view = (WebView) view_;
        View activity = (View) activity_;
        primaryListener.onWebChromeClientEvent(role, view, param, activity);
        AdEventHolder.WebChromeClientEventHolder holder = owner.new WebChromeClientEventHolder((byte) 0);
        IWindowViewAdListener handler = handlerListener;
        holder.outer.runOnConnectorThread(new WebChromeClientEventTask(holder, handler, role, view, param, activity));
    }
}
