/*
 * Stand-in for the Rubicon/MobSmith SDK (com.mobsmith.sdk, not available): ad view callbacks.
 */
package com.mobsmith.sdk;

public interface MBSAdViewListener {

    enum MBSAdViewEvent {
        FULL_SCREEN_AD_DISPLAYED, FULL_SCREEN_AD_DISMISSED
    }

    void onAdRequested(MBSAdView adView, String url, boolean success);

    void onAdReceived(MBSAdView adView);

    void onAdFailed(MBSAdView adView);

    void onAdStateChangeEvent(MBSAdView adView, MBSAdViewEvent event);
}
