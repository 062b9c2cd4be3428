/*
 * Stand-in for the Vdopia SDK's banner (com.vdopia.client.android, not available). Attached to a
 * window while it has no banner yet, it loads, and shows its banner once the answer arrives on the
 * main looper (displayedBanner); a tap opens the ad (bannerTapStarted), which the user leaves a
 * few seconds later (bannerTapEnded). With no fill, noBanner comes a moment later from the SDK's
 * own thread.
 */
package com.vdopia.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class VDOBannerView extends View {
    private static final long ANSWER_MILLIS = 100;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean hasBanner;
    private final Runnable displayed = () -> {
        hasBanner = true;
        VDO.listener.displayedBanner(this);
    };

    public VDOBannerView(Context context, String size, int refreshSeconds) {
        super(context);
        setOnClickListener(v -> {
            VDO.listener.bannerTapStarted(this);
            mainHandler.postDelayed(() -> VDO.listener.bannerTapEnded(this), VDO.FULL_SCREEN_MILLIS);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (VDO.noFill) {
            mainHandler.postDelayed(() -> new Thread(() -> VDO.listener.noBanner(this)).start(), ANSWER_MILLIS);
        } else if (!hasBanner) {
            mainHandler.post(displayed);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mainHandler.removeCallbacks(displayed);
        super.onDetachedFromWindow();
    }
}
