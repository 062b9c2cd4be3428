/*
 * Stand-in for the Greystripe SDK (com.greystripe.android.sdk, not available). initialize fetches
 * an interstitial, which is ready once the answer arrives on the main looper; displayAd uses it up.
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GSSDK {
    private static GSSDK sharedInstance;
    private volatile boolean adReady;

    public static void initialize(Context context, String applicationId) {
        if (sharedInstance == null) {
            sharedInstance = new GSSDK();
        }
        new Handler(Looper.getMainLooper()).post(() -> sharedInstance.adReady = true);
    }

    public static GSSDK getSharedInstance() {
        return sharedInstance;
    }

    public boolean isAdReady() {
        return adReady;
    }

    public void displayAd(Context context) {
        adReady = false;
    }
}
