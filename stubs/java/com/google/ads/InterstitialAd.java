/*
 * Stand-in for the AdMob SDK's interstitial (com.google.ads, not available). loadAd answers with
 * an ad on the main looper (onReceiveAd); show() presents it (onPresentScreen) and the user closes
 * it a few seconds later (onDismissScreen).
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private final Runnable receive = () -> listener.onReceiveAd(this);

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    /**
     * Shows even without a loaded ad; AdMob shows only a ready one.
     */
    public void show() {
        listener.onPresentScreen(this);
        mainHandler.postDelayed(() -> listener.onDismissScreen(this), AdView.FULL_SCREEN_MILLIS);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(receive);
    }

    public void stopLoading() {
        mainHandler.removeCallbacks(receive);
    }
}
