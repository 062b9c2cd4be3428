/*
 * Stand-in for the Vdopia SDK's in-app ad (com.vdopia.client.android, not available).
 * loadAndDisplayAd shows an ad once the answer arrives on the main looper (interstitialWillShow);
 * the user closes it a few seconds later (interstitialDidDismiss). No fill answers noInApp.
 */
package com.vdopia.client.android;

import android.os.Handler;
import android.os.Looper;

public class VDOAdObject {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean playing;
    private final Runnable dismiss = () -> {
        playing = false;
        VDO.listener.interstitialDidDismiss(this);
    };

    public void loadAndDisplayAd(Object container, double timeoutSeconds) {
        mainHandler.post(() -> {
            if (VDO.noFill) {
                VDO.listener.noInApp(this);
                return;
            }
            playing = true;
            VDO.listener.interstitialWillShow(this);
            mainHandler.postDelayed(dismiss, VDO.FULL_SCREEN_MILLIS);
        });
    }

    public boolean isAdPlaying() {
        return playing;
    }

    public void closeCurrentAd() {
        playing = false;
        mainHandler.removeCallbacks(dismiss);
    }
}
