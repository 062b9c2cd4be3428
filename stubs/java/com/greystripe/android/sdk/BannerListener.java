/*
 * Stand-in for the Greystripe SDK (com.greystripe.android.sdk, not available): banner callbacks.
 */
package com.greystripe.android.sdk;

public interface BannerListener {
    void onReceivedAd(BannerView bannerView);

    void onFailedToReceiveAd(BannerView bannerView);
}
