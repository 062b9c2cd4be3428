package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.View;

/**
 * What an ad view tells its ad container.
 */
public interface AdViewCallback {

    /**
     * Reports a successful load started by loadContent.
     */
    void adViewDidLoad(AdView adView);

    /**
     * @param view
     *            the failing view, the partner's own view, or null
     */
    void adViewDidFailLoading(View view, Exception exception);

    void adViewDidExpand(AdView adView);

    void adViewDidClose(AdView adView);

    /**
     * @param adView
     *            the dismissed interstitial, or null
     */
    void onInterstitialDismiss(AdView adView);

    /**
     * Asks the container to hold a view that must sit in a layout while it loads.
     */
    void addViewToDummyLayout(View view);

    /**
     * Counterpart of addViewToDummyLayout, for when the view no longer has to sit in a layout.
     */
    void removeViewFromDummyLayout(View view);
}
