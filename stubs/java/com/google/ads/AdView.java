/*
 * Stand-in for the AdMob SDK's banner view (com.google.ads, not available). loadAd answers with an
 * ad on the main looper (onReceiveAd); a click on the banner opens its full-screen page
 * (onPresentScreen), which the user leaves again a few seconds later (onDismissScreen).
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    static final long FULL_SCREEN_MILLIS = 3000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private final Runnable receive = () -> listener.onReceiveAd(this);
    private final Runnable dismissScreen = () -> listener.onDismissScreen(this);

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setOnClickListener(v -> {
            listener.onPresentScreen(this);
            mainHandler.postDelayed(dismissScreen, FULL_SCREEN_MILLIS);
        });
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
