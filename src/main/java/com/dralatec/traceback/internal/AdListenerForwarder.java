package com.dralatec.traceback.internal;

import android.app.Activity;
import android.webkit.WebView;

import com.dralatec.traceback.IActivityAdListener;

import org.json.JSONObject;

final class AdListenerForwarder implements IActivityAdListener {
    private AdEventHolder connector;
    private IActivityAdListener listener;
    private IActivityAdListener fallbackListener;

    AdListenerForwarder(AdEventHolder connector,
                        IActivityAdListener listener,
                        IActivityAdListener fallbackListener) {
        this.connector = connector;
        this.listener = listener;
        this.fallbackListener = fallbackListener;
    }

    @Override
    public final void onAdClicked(JSONObject jsonObject, Object object, Object o1, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdClicked(jsonObject, webView, o1, activity);
        AdEventHolder.PrivateCtorHolderB privateCtorHolderB = this.connector
                .new PrivateCtorHolderB<>((byte) 0);
        this.connector.runOnConnectorThread(new AdClickedRunnable(privateCtorHolderB,
                this.fallbackListener, jsonObject, webView, o1, activity));
    }

    @Override
    public final void onAdClickedFromJs(JSONObject jsonObject, Object object, Object o1, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdClickedFromJs(jsonObject, webView, o1, activity);
        AdEventHolder.PrivateCtorHolderE privateCtorHolderE = this.connector
                .new PrivateCtorHolderE<>((byte) 0);
        this.connector.runOnConnectorThread(new AdClickRunnable(privateCtorHolderE,
                this.fallbackListener, jsonObject, webView, o1, activity));
    }

    @Override
    public final void onAdClosed(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdClosed(jsonObject, webView, activity);
        AdEventHolder.PrivateCtorHolderA privateCtorHolderA = this.connector
                .new PrivateCtorHolderA<>((byte) 0);
        this.connector.runOnConnectorThread(new AdClosedRunnable(privateCtorHolderA,
                this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onAdDisplayed(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdDisplayed(jsonObject, webView, activity);
        AdEventHolder.PrivateCtorHolderD privateCtorHolderD = this.connector
                .new PrivateCtorHolderD<>((byte) 0);
        this.connector.runOnConnectorThread(new AdDisplayedTask(privateCtorHolderD,
                this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onAdDisplayedExtra(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onAdDisplayedExtra(jsonObject, webView, activity);
        AdEventHolder.PrivateCtorHolderC privateCtorHolderC = this.connector
                .new PrivateCtorHolderC<>((byte) 0);
        this.connector.runOnConnectorThread(new AdDisplayedExtraTask(privateCtorHolderC,
                this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onCustomEvent(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onCustomEvent(jsonObject, webView, activity);
        AdEventHolder.PrivateCtorHolderG privateCtorHolderG = this.connector
                .new PrivateCtorHolderG<>((byte) 0);
        this.connector.runOnConnectorThread(new CustomEventTask(privateCtorHolderG,
                this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onViewAttached(JSONObject jsonObject, Object object, Object object2) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object2;
        this.listener.onViewAttached(jsonObject, webView, activity);
        AdEventHolder.PrivateCtorHolderF privateCtorHolderF = this.connector
                .new PrivateCtorHolderF<>((byte) 0);
        this.connector.runOnConnectorThread(new ViewAttachedTask(privateCtorHolderF,
                this.fallbackListener, jsonObject, webView, activity));
    }

    @Override
    public final void onWebChromeClientEvent(JSONObject jsonObject, Object object, Object object2,
                                       Object object3) {
        WebView webView = (WebView) object;
        Activity activity = (Activity) object3;
        this.listener.onWebChromeClientEvent(jsonObject, webView, object2, activity);
        AdEventHolder.PrivateCtorHolderH privateCtorHolderH = this.connector
                .new PrivateCtorHolderH<>((byte) 0);
        this.connector.runOnConnectorThread(new WebChromeClientEventTask(privateCtorHolderH,
                this.fallbackListener, jsonObject, webView, object2, activity));
    }
}
