/*
 * Tracks ad display for items of type T by keeping an AdWebViewTracker state either per item in a
 * weak map or as one shared instance, chosen by options.useWeakRefs. display creates that state
 * lazily, resets and configures it from AdOptions, then either reports the display with no web
 * view or asks the subclass hooks for web views, attaches them and reports the first one. When no
 * views are found, or waitForViews is set, a layout listener on the item's view lets views be
 * attached later. notifyClosed, serialize and attachViews look the state up the same way, so
 * display must have run first for the same tracker, or for any tracker in shared mode.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.IAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class AbstractAdTracker<T> extends DelegatingAdListener {
	private AdWebViewTracker sharedState;
	/**
	 * Keys are held weakly, so an entry disappears once its tracker is no longer strongly
	 * reachable; this map is used only while useWeakRefs is true.
	 */
	private Map<T, AdWebViewTracker> perItemState = new WeakHashMap();
	/**
	 * Read afresh on every display, so changes made through setOptions or setPlacement apply from
	 * the next display on.
	 */
	AdOptions options = new AdOptions();
	
	/**
	 * Every setter returns this so calls can be chained; fields stay at Java defaults (false or
	 * null) until set.
	 */
	public class AdOptions {
		private boolean useWeakRefs;
		private String placement;
		private String tag;
		private boolean checkLayout;
		private boolean cacheEnabled;
		private boolean showOnLoad;
		private boolean attachOnDisplay;
		boolean waitForViews;
		private boolean retryOnFail;
		private List<String> keywords;
		private AbstractAdTracker outer = AbstractAdTracker.this;
		
		public final AdOptions setAttachOnDisplay(boolean attachOnDisplay) {
			this.attachOnDisplay = attachOnDisplay;
			return this;
		}

		public final AdOptions setCacheEnabled(boolean cacheEnabled) {
			this.cacheEnabled = cacheEnabled;
			return this;
		}

		public final AdOptions setCheckLayout(boolean checkLayout) {
			this.checkLayout = checkLayout;
			return this;
		}

		public final AdOptions setKeywords(List<String> keywords) {
			this.keywords = keywords;
			return this;
		}

		public final AdOptions setPlacement(String placement) {
			this.placement = placement;
			return this;
		}

		public final AdOptions setRetryOnFail(boolean retryOnFail) {
			this.retryOnFail = retryOnFail;
			return this;
		}

		public final AdOptions setShowOnLoadFlag(boolean showOnLoad) {
			this.showOnLoad = showOnLoad;
			return this;
		}

		public final AdOptions setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public final AdOptions setUseWeakRefs(boolean useWeakRefs) {
			this.useWeakRefs = useWeakRefs;
			return this;
		}

		public final AdOptions setWaitForViews(boolean waitForViews) {
			this.waitForViews = waitForViews;
			return this;
		}
		
	}
	
	/**
	 * Reports the close with an empty JSON object and whatever web view the looked-up state
	 * currently holds.
	 */
	void notifyClosed(T tracker) {
		JSONObject info = new JSONObject();
		AdWebViewTracker state;
		if(this.options.useWeakRefs) {
			state = this.perItemState.get(tracker);
		} else {
			state = this.sharedState;
		}

		this.onAdClosed(info, state.getWebView(), tracker);
	}
	
	final void display(JSONObject info, T tracker, String adId) {
		// Content checking needs both flags; for example, checkLayout true with tag "" gives
		// false.
		boolean checkContent = options.checkLayout && !TextUtils.isEmpty(options.tag);
		AdWebViewTracker state;
		if(options.useWeakRefs) {
			state = perItemState.get(tracker);
		} else {
			state = sharedState;
		}
		
		// The delegate is set only when the state is first created, so a reused state keeps its
		// original listener.
		if(state == null) {
			state = createState();
			if(options.useWeakRefs) {
				perItemState.put(tracker, state);
			} else {
				sharedState = state;
			}
			
			state.setDelegate(createListener());
		}
		
		// Runs on every display, even right after creation, before the current options and ad id
		// are applied.
		state.release();
		state.configure(options.placement, options.tag, options.keywords,
				checkContent, options.showOnLoad, options.retryOnFail);
		state.setAdId(adId);
		
		// Without attachOnDisplay no views are collected and the display is reported with a null
		// web view.
		if(!options.attachOnDisplay) {
			super.onAdDisplayed(info, (WebView) null, tracker);
		} else {
			List<WebView> views = new ArrayList<>();
			collectViews(tracker, views);
			
			// Example: waitForViews true and two views found adds the layout listener and still
			// attaches both views now; zero views adds the listener, reports null and returns
			// before attachViews.
			if(views.size() == 0 || options.waitForViews) {
				View view = this.findView(tracker);
				if(view != null) {
					ViewAttachListener listener = new ViewAttachListener(this, tracker);
					view.addOnLayoutChangeListener(listener);
				}
				
				if(views.size() == 0) {
					super.onAdDisplayed(info, (WebView) null, tracker);
					return;
				}
			}

			attachViews(tracker, views);
			// Only the first collected view is passed on, although all of them were attached.
			super.onAdDisplayed(info, (WebView) views.get(0), tracker);
		}
	}
	
	abstract AdWebViewTracker createState();
	abstract void collectViews(T tracker, List<WebView> views);
	abstract IAdListener<WebView, T> createListener();
	abstract View findView(T tracker);
	
	@Override
	public void onAdDisplayed(JSONObject info, Object adInfo, Object tracker) {
		// The WebView cast is checked and throws ClassCastException for other objects; the cast to
		// T is unchecked.
		super.onAdDisplayedExtra(info, (WebView) adInfo, (T) tracker);
	}
	
	@Override
	protected final String serialize(Object tracker) {
		AdWebViewTracker state;
		if(this.options.useWeakRefs) {
			state = this.perItemState.get(tracker);
		} else {
			state = this.sharedState;
		}

		return state.serialize(tracker);
	}

	final void attachViews(T tracker, List<WebView> views) {
		AdWebViewTracker state;
		if(this.options.useWeakRefs) {
			state = this.perItemState.get(tracker);
		} else {
			state = this.sharedState;
		}

		// With cacheEnabled the ad id set in display is replaced by the first view's hash code in
		// hex, e.g. 255 gives "ff", so views must not be empty then.
		state.addWebViews(views);
		if(this.options.cacheEnabled) {
			if(options.useWeakRefs) {
				state = this.perItemState.get(tracker);
			} else {
				state = this.sharedState;
			}

			String hashId = Integer.toHexString(views.get(0).hashCode());
			state.setAdId(hashId);
		}
	};
	
	/**
	 * Replaces the whole options object, whereas setPlacement below changes only the current one.
	 */
	final void setOptions(AdOptions options) {
		this.options = options;
	}

	final void setPlacement(String placement) {
		this.options.setPlacement(placement);
	}

	void displayWithTag(T tracker, String adId) {
		this.display(new JSONObject(), tracker, adId);
	}
	
	public AbstractAdTracker() {
		
	}
}
