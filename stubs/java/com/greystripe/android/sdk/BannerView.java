/*
 * Stand-in for the Greystripe SDK's banner (com.greystripe.android.sdk, not available). refresh
 * answers with a banner on the main looper (onReceivedAd).
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerListener listener;

    public BannerView(Context context) {
        super(context);
    }

    public void addListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public void refresh() {
        mainHandler.post(() -> listener.onReceivedAd(this));
    }
}
