/*
 * Stand-in for the AdMob SDK (com.google.ads, not available): the callbacks of a banner or an
 * interstitial.
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onPresentScreen(Ad ad);

    void onLeaveApplication(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onDismissScreen(Ad ad);
}
