/*
 * Stand-in for the Vdopia SDK (com.vdopia.client.android, not available): the SDK entry point,
 * which sends every ad event to the one listener set. With noFill set (by a test) it has no ad.
 */
package com.vdopia.client.android;

import android.app.Activity;
import android.content.Context;

public class VDO {

    public interface AdEventListener {
        void playedPreApp(VDOAdObject ad);

        void playedInApp(VDOAdObject ad);

        void noPreApp(VDOAdObject ad);

        void noInApp(VDOAdObject ad);

        void noBanner(VDOBannerView banner);

        void interstitialWillShow(VDOAdObject ad);

        void interstitialDidDismiss(VDOAdObject ad);

        void displayedBanner(VDOBannerView banner);

        void bannerTapStarted(VDOBannerView banner);

        void bannerTapEnded(VDOBannerView banner);
    }

    static final long FULL_SCREEN_MILLIS = 3000;
    static AdEventListener listener;
    public static boolean noFill;

    public static void initialize(String key, Context context) {
    }

    public static void setListener(AdEventListener adEventListener) {
        listener = adEventListener;
    }

    public static VDOAdObject requestInApp(Activity activity) {
        return new VDOAdObject();
    }
}
