/*
 * Stand-in for the Rubicon/MobSmith SDK's ad view (com.mobsmith.sdk, not available). requestMBSAd
 * answers with an ad on the main looper (onAdReceived); a click opens the ad full-screen
 * (FULL_SCREEN_AD_DISPLAYED), which the user closes a few seconds later (FULL_SCREEN_AD_DISMISSED).
 * A destroyed view answers no request.
 */
package com.mobsmith.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MBSAdView extends View {
    private static final long FULL_SCREEN_MILLIS = 3000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MBSAdViewListener listener;
    private boolean destroyed;

    public MBSAdView(Context context, MBSAdViewListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> {
            listener.onAdStateChangeEvent(this, MBSAdViewListener.MBSAdViewEvent.FULL_SCREEN_AD_DISPLAYED);
            mainHandler.postDelayed(() -> listener.onAdStateChangeEvent(this,
                    MBSAdViewListener.MBSAdViewEvent.FULL_SCREEN_AD_DISMISSED), FULL_SCREEN_MILLIS);
        });
    }

    public boolean requestMBSAd(MBSAdRequest request) {
        if (!destroyed) {
            mainHandler.post(() -> listener.onAdReceived(this));
        }
        return true;
    }

    public void mbsAdViewDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
