/*
 * Stand-in for the ad SDK's MRAID view (the WebView that renders MRAID/ORMMA ads; the ad SDK core
 * is not part of this project). It has only the members ResizedORMMAView and ResizedMRAID2View
 * call: scripts go to the WebView, sizes go to its layout params, the view state is kept.
 * The WebView sits in a frame that takes the layout: under Robolectric a WebView never gets a
 * size of its own (its frame is left to the browser engine, which is absent there).
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;

public class MRAIDView extends FrameLayout {

	/** Hands out builders for the scripts injected into the ad. */
	public static class JsBridgeInjectionBuilderFactory {
		public JSBridgeInjectionBuilder createJsBridgeInjectionBuilder() {
			return new JSBridgeInjectionBuilder();
		}
	}

	private final JsBridgeInjectionBuilderFactory builderFactory = new JsBridgeInjectionBuilderFactory();
	private Controller.Dimensions afterResizeParams;
	private ViewState viewState = ViewState.DEFAULT;

	private final WebView webView;

	public MRAIDView(Context context) {
		super(context);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setScrollbarsEnabled(boolean enabled) {
		webView.setVerticalScrollBarEnabled(enabled);
		webView.setHorizontalScrollBarEnabled(enabled);
	}

	/** The largest size in pixels: the display. */
	public Controller.Dimensions getMaxSize() {
		Controller.Dimensions max = new Controller.Dimensions();
		max.width = getResources().getDisplayMetrics().widthPixels;
		max.height = getResources().getDisplayMetrics().heightPixels;
		return max;
	}

	public void setAfterResizeParams(Controller.Dimensions dimensions) {
		afterResizeParams = dimensions;
	}

	public JsBridgeInjectionBuilderFactory getJsBridgeInjectionBuilderFactory() {
		return builderFactory;
	}

	public void injectJavaScriptIntoWebView(String script) {
		webView.evaluateJavascript(script, null);
	}

	/** The real view tells its host about the new size; nothing listens here. */
	public void notifyResize(int width, int height, boolean fromOrmma) {
	}

	public void setViewState(ViewState state) {
		viewState = state;
	}

	public ViewState getViewState() {
		return viewState;
	}

	/**
	 * Sets the pixel size: on the current params while in a parent (keeping their type), on fresh
	 * plain params (without the resize margins) while detached, for the next parent to adopt.
	 */
	public void resetLayout(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		if (getParent() == null || params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		setLayoutParams(params);
		requestLayout();
	}

	public float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	/** Position of the ad inside the activity's content view, in pixels. */
	public int getInitialContainerOffsetX() {
		return offsetInContent()[0];
	}

	public int getInitialContainerOffsetY() {
		return offsetInContent()[1];
	}

	private int[] offsetInContent() {
		int[] own = new int[2];
		int[] content = new int[2];
		getLocationInWindow(own);
		View contentView = getRootView().findViewById(android.R.id.content);
		if (contentView != null) {
			contentView.getLocationInWindow(content);
		}
		return new int[] {own[0] - content[0], own[1] - content[1]};
	}
}
