/*
 * Stand-in for the Millennial Media SDK's ad view (com.millennialmedia.android, not available).
 * callForAd answers with an ad on the main looper (MMAdReturned); built with the full-screen ad
 * type, it then launches its overlay (MMAdOverlayLaunched), whose activity Android shows and
 * closes. A click on the ad opens its overlay (MMAdClickedToOverlay).
 */
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {

    public interface MMAdListener {
        void MMAdReturned(MMAdView adView);

        void MMAdRequestIsCaching(MMAdView adView);

        void MMAdOverlayLaunched(MMAdView adView);

        void MMAdFailed(MMAdView adView);

        void MMAdClickedToOverlay(MMAdView adView);

        void MMAdClickedToNewBrowser(MMAdView adView);

        void MMAdCachingCompleted(MMAdView adView, boolean success);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adType;
    private MMAdListener listener;

    public MMAdView(Activity context, String apid, String adType, int refreshInterval,
            Hashtable<String, String> metaValues) {
        super(context);
        this.adType = adType;
        setOnClickListener(v -> listener.MMAdClickedToOverlay(this));
    }

    public void setListener(MMAdListener adListener) {
        listener = adListener;
    }

    public void callForAd() {
        mainHandler.post(() -> {
            listener.MMAdReturned(this);
            if ("MMFullScreenAdTransition".equals(adType)) {
                listener.MMAdOverlayLaunched(this);
            }
        });
    }
}
