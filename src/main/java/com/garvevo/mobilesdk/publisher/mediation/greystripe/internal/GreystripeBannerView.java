/*
 * Wraps a Greystripe BannerView in a RelativeLayout so it can serve as an inline AdView.
 * loadContent asks the banner to refresh, then starts a background task that refreshes again on a
 * fixed schedule until the banner listener flags an ad, and forces a failure through that same
 * listener if none came. The listener is where results reach the AdViewCallback and
 * MediationReporter, using shared volatile flags: once a success or a reported error has set
 * resultReported, later outcomes are dropped. A touch listener on both the layout and the banner
 * swallows touches while clicking is disabled.
 */
package com.garvevo.mobilesdk.publisher.mediation.greystripe.internal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeAsyncTask;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

public class GreystripeBannerView extends RelativeLayout implements AdView {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(GreystripeBannerView.class);
    /**
     * Delay in milliseconds before the first retry and after each retry; with RETRY_COUNT at 3,
     * the task waits up to 4 × 3333 = 13332 ms before declaring failure.
     */
    private static final long TIME_BETWEEN_RETRIES = 3333L;
    private static final int RETRY_COUNT = 3;
    private Activity context;
    private Ad mediationConfig;
    private AdViewCallback adViewCallback;
    private BannerView greyStripeBanner;
    /**
     * Written by the retry thread and the banner listener, so volatile; the retry loop only polls
     * it.
     */
    private volatile boolean receivedAd = false;
    /**
     * Set to true when a success or an error reaches the callback and never cleared, so it also
     * holds across later loadContent calls.
     */
    private volatile boolean resultReported = false;
    /**
     * Stays false while the retry task runs, so failure notices from the Greystripe SDK itself are
     * ignored; only the retry task turns it on, just before making its own failure call.
     */
    private volatile boolean allowErrorsReporting = false;
    /**
     * Read by the touch listener on every touch; while true, touches pass through to the banner.
     */
    private boolean clickEnabled = true;
    private MediationReporter reporter;
    private BaseAdConfiguration adConfiguration;

    /**
     * Receives both the SDK callbacks and the retry task's synthetic failure, so it can run on
     * different threads; all result reporting for this view happens here.
     */
    BannerListener bannerListener = new BannerListener() {

        public void onReceivedAd(BannerView banner) {
            LOGGER.d("onReceivedAd()");
            receivedAd = true;
            if (adViewCallback != null && !resultReported) {
                // With failLoad set, a received ad becomes a failure; resultReported stays false
                // and the reporter is not called.
                if (adConfiguration.getGreystripeConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(GreystripeBannerView.this, new Exception());
                } else {
                    // The impression is reported before the success callback, and the view is
                    // reported after it.
                    reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());
                    resultReported = true;
                    adViewCallback.adViewDidLoad(GreystripeBannerView.this);
                    reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
                }
            }
        }

        public void onFailedToReceiveAd(BannerView banner) {
            LOGGER.d("onFailedToReceiveAd()");
            if (adViewCallback != null && !resultReported) {
                // An SDK failure is dropped until the retry task has given up, so an early failure
                // does not end the load while retries remain.
                if (allowErrorsReporting) {
                    resultReported = true;
                    adViewCallback.adViewDidFailLoading(GreystripeBannerView.this, new Exception("Failed to load Greystripe add."));
                    reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
                }
            }
        }
    };

    /**
     * The only public constructor; it installs the click-blocking touch listener that
     * setClickingEnabled switches.
     */
    public GreystripeBannerView(final Activity context, BaseAdConfiguration adConfiguration, Ad mediationConfig,
                                NetworkMonitor networkMonitor) {
        super(context);
        this.context = context;
        // The banner must exist before initTouchListener runs, because the listener is attached to
        // it as well.
        this.greyStripeBanner = new BannerView(this.context);
        addView(this.greyStripeBanner);
        this.greyStripeBanner.addListener(bannerListener);
        initTouchListener();
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
        // The reporter is tagged with the Greystripe partner name for every impression, view and
        // error it sends.
        this.reporter = new MediationReporter(networkMonitor, MediationPartnerId.GREYSTRIPE.getPartnerName());
    }

    private GreystripeBannerView(Context context) {
        super(context);
        initTouchListener();
    }

    private GreystripeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    private GreystripeBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchListener();
    }

    private void initTouchListener() {
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!clickEnabled) {
                    LOGGER.w("Click disabled on this view. Ignoring.");
                }
                // Returning true consumes the touch so the banner never sees it; returning false
                // lets normal handling go on.
                return !clickEnabled;
            }
        };
        setOnTouchListener(onTouchListener);
        // Also set on the inner banner, because a child view handles touches that land on it
        // before the parent's listener would.
        greyStripeBanner.setOnTouchListener(onTouchListener);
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
        LOGGER.d("loadContent()");
        // The per-load flags are reset here; resultReported is not reset.
        this.receivedAd = false;
        this.allowErrorsReporting = false;
        // This is the first request; the task below repeats the refresh and polls receivedAd for
        // the outcome.
        this.greyStripeBanner.refresh();

        final SafeAsyncTask<Void, Void> retryTask = new SafeAsyncTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int retries = 0;
                try {
                    // Gives the first refresh a full interval before any retry.
                    Thread.sleep(TIME_BETWEEN_RETRIES);
                    // Example: if no ad ever arrives, refreshes happen at 0, 3333, 6666 and 9999
                    // ms and failure follows at 13332 ms; if an ad arrives at 5000 ms, the loop
                    // ends after retry 1.
                    while (retries < RETRY_COUNT && !receivedAd) {
                        retries++;
                        LOGGER.d("Retry: " + retries);
                        greyStripeBanner.refresh();
                        Thread.sleep(TIME_BETWEEN_RETRIES);
                    }
                    if (!receivedAd) {
                        LOGGER.d("Did not receive result. Notifying failure.");
                        // Must be set before the listener is called, or this failure would be
                        // dropped like an SDK-reported one.
                        allowErrorsReporting = true;
                        // Calls the listener directly on this background thread; the listener
                        // still skips reporting if a result was already sent.
                        bannerListener.onFailedToReceiveAd(greyStripeBanner);
                    } else {
                        LOGGER.d("Received result at retry " + retries + ".");
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the task without reporting any result.
                    LOGGER.e("Sleep interrupted. ", e);
                }
                return null;
            }
        };
        retryTask.execute();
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

    @Override
    public void setClickingEnabled(boolean clickingEnabled) {
        this.clickEnabled = clickingEnabled;
    }

    @Override
    public void setExpandingEnabled(boolean expandingEnabled) {
        // Not needed
    }

    @Override
    public void refresh(Ad mediationConfig) {
        // Not supported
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
