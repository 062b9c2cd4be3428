/*
 * Adapts the Greystripe SDK's shared interstitial to the AdView interface without holding a view
 * of its own. loadContent runs a background task that polls GSSDK for a ready ad. When one is
 * ready, the task displays it on the stored Activity and reports an impression and a view; if the
 * retries run out, it reports an error. After display, an ActivityFinishReporter watches for the
 * Greystripe ad activity to finish and forwards that as an interstitial dismiss. Load results
 * reach the AdViewCallback from the background thread.
 */
package com.garvevo.mobilesdk.publisher.mediation.greystripe.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeAsyncTask;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.ActivityFinishReporter;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.greystripe.android.sdk.GSSDK;

public class GreystripeInterstitialView implements AdView {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GreystripeInterstitialView.class);

    /**
     * Class name of the Greystripe activity that shows the interstitial; when it finishes, the ad
     * counts as dismissed.
     */
    private static final String GREYSTRIPE_INTERSTITIAL_ACTIVITY_NAME = "com.greystripe.android.sdk.AdView";
    /**
     * Wait in milliseconds between readiness checks; with RETRY_COUNT at 3, a load gives up after
     * at most 3 × 2000 = 6000 ms.
     */
    private static final long TIME_BETWEEN_RETRIES = 2000L;
    private static final int RETRY_COUNT = 3;
    private Activity context;
    private Ad mediationConfig;
    private AdViewCallback adViewCallback;
    private MediationReporter reporter;
    private BaseAdConfiguration adConfiguration;
    /**
     * Created with the view but armed only after a successful display.
     */
    private ActivityFinishReporter activityFinishReporter;

    public GreystripeInterstitialView(Activity context, BaseAdConfiguration adConfiguration, Ad mediationConfig,
                                      NetworkMonitor networkMonitor) {
        this.context = context;
        this.reporter = new MediationReporter(networkMonitor, MediationPartnerId.GREYSTRIPE.getPartnerName());
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
        this.activityFinishReporter = new ActivityFinishReporter(context);
    }

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return this.adViewCallback;
    }

    @Override
    public void loadContent(int containerHashcode) {
        SafeAsyncTask<Void, Void> retryTask = new SafeAsyncTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Load the interstitial unless the configuration forces a failure
                GSSDK greystripeSDK = GSSDK.getSharedInstance();
                // With failLoad set, the failure is sent with a null view, nothing goes to the
                // reporter, and the SDK is never polled.
                if (adConfiguration.getGreystripeConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(null, new Exception());
                } else {
                    loadInterstitial(greystripeSDK);
                }
                return null;
            }

            private void loadInterstitial(GSSDK greystripeSDK) {
                int retries = 0;
                try {
                    // Readiness is checked before each sleep, so an ad that is already ready shows
                    // at once. Example: an ad that becomes ready at 3 s is seen at the check after
                    // the second sleep, at 4000 ms.
                    while (retries < RETRY_COUNT && !greystripeSDK.isAdReady()) {
                        retries++;
                        LOGGER.d("Retry for interstitial: " + retries);
                        Thread.sleep(TIME_BETWEEN_RETRIES);
                    }
                    // Checked again after the loop, so an ad that became ready during the last
                    // sleep still counts.
                    if (!greystripeSDK.isAdReady()) {
                        LOGGER.d("Greystripe interstitial not ready. Notifying failure.");
                        // The view argument is null on failure, unlike the success call below.
                        adViewCallback.adViewDidFailLoading(null, new Exception("Failed to receive Greystripe interstitial view."));
                        reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
                    } else {
                        LOGGER.d("Greystripe interstitial ready, displaying.");
                        // The impression is reported before displayAd; the view is reported only
                        // after the callback runs and dismiss monitoring is in place.
                        reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());
                        greystripeSDK.displayAd(context);
                        adViewCallback.adViewDidLoad(GreystripeInterstitialView.this);
                        // Monitoring starts only after displayAd, so a dismiss is forwarded only
                        // for an ad that was shown.
                        startMonitoringInterstitialState();
                        reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the task silently, with no callback and no report.
                    LOGGER.e("Sleep interrupted. ", e);
                }
            }
        };
        retryTask.execute();
    }

    private void startMonitoringInterstitialState() {
        ActivityFinishReporter.OnActivityFinishedListener listener = new ActivityFinishReporter.OnActivityFinishedListener() {
            @Override
            public void finished() {
                LOGGER.d("Notifying interstitial dismiss.");
                // The dismiss is forwarded with a null argument.
                adViewCallback.onInterstitialDismiss(null);
            }
        };
        activityFinishReporter.listenForFinish(GREYSTRIPE_INTERSTITIAL_ACTIVITY_NAME, listener);
    }

    @Override
    public AdAnimation getAdAnimation() {
        return this.mediationConfig.getAnimation();
    }

    @Override
    public Integer getRefreshInterval() {
        return this.mediationConfig.getRefreshInterval();
    }

    @Override
    public AdStatus getAdStatus() {
        // Always SUCCESS; the real outcome is delivered only through the callback.
        return AdStatus.SUCCESS;
    }

    @Override
    public void setViewable(boolean viewable) {
        // Not needed
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void onAddedToParent(ViewGroup viewGroup) {
        // Not needed
    }

    /**
     * Clicks are never blocked here; the flag is ignored.
     */
    @Override
    public void setClickingEnabled(boolean clickingEnabled) {
        // Not needed
    }

    @Override
    public void setExpandingEnabled(boolean expandingEnabled) {
        // Not needed
    }

    @Override
    public void refresh(Ad mediationConfig) {
        // Replaces the stored Ad, which later lookups of the animation, the refresh interval and
        // the delivery ID in reports all read.
        this.mediationConfig = mediationConfig;
    }

    @Override
    public void onRemovedFromAdContainer() {
        // Not needed
    }

    @Override
    public Ad getMediationConfig() {
        return this.mediationConfig;
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
        // Not needed
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }

    @Override
    public void dismiss() {
        // Not needed
    }
}
