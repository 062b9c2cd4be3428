/*
 * Wraps the Rubicon partner view as an AdView. loadContent moves to the UI thread, where requestAd
 * builds the partner view if there is none and asks it for an ad using the request from the
 * Rubicon configuration. Partner callbacks arrive through mbsAdViewListener: received ads become
 * load, impression and view reports, failures become fail callbacks plus error reports, and
 * full-screen events become expand and close. A static set shared by all instances tracks live
 * partner views, and building a new one first destroys those of every tracked instance.
 * setAdViewCallback must be called before any load, since every outcome goes through
 * adViewCallback.
 */
package com.garvevo.mobilesdk.publisher.mediation.rubicon.internal;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.mobsmith.sdk.MBSAdView;
import com.mobsmith.sdk.MBSAdViewListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * AdView that encapsulates the Rubicon mediation partner.
 */

public class RubiconAdView extends RelativeLayout implements AdView {
    // private static fields
    private static final SDKLogger LOGGER = SDKLogger.getInstance(RubiconAdView.class);

    /**
     * Holds each instance whose partner view currently exists; CopyOnWriteArraySet lets destroy()
     * remove entries while destroyOtherMBSViews iterates the set.
     */
    private static Set<RubiconAdView> rubiconAdViews = new CopyOnWriteArraySet<RubiconAdView>();

    // ivars
    private Activity activity;
    private BaseAdConfiguration adConfiguration;

    private MediationReporter mediationReporter;
    private AdViewCallback adViewCallback;
    private MBSAdView mbsAdView;
    private Ad mediationConfig;
    /**
     * Cleared before each request and set on each received ad, so adViewDidLoad fires only for the
     * first ad received after a request.
     */
    private boolean isLoaded = false;
    private boolean isDestroyed = false;

    // public methods
    public RubiconAdView(final Activity activity,
                         final BaseAdConfiguration adConfiguration,
                         final Ad mediationConfig,
                         final NetworkMonitor networkMonitor) {
        super(activity);
        this.activity = activity;

        // Used for the impression, view and error reports, tagged with the Rubicon partner name.
        this.mediationReporter =
                new MediationReporter(networkMonitor, MediationPartnerId.RUBICON.getPartnerName());
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    /////////////////////////////////////////
    // Interface AdView
    /////////////////////////////////////////


    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public void dismiss() {
        // Does nothing
    }

    @Override
    public AdAnimation getAdAnimation() {
        return this.mediationConfig.getAnimation();
    }

    @Override
    public AdStatus getAdStatus() {
        // Always success whatever the partner does; failures go through the callback instead.
        return AdStatus.SUCCESS;
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override
    public Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public Integer getRefreshInterval() {
        return this.mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void loadContent(final int containerHashcode) {
        // Posted to the UI thread because requestAd may build the partner view and add it as a
        // child.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                requestAd();
            }
        });
    }

    private void requestAd() {
        // A request creates the partner view when there is none (first load, or after destroy);
        // otherwise it reuses it.
        if (mbsAdView == null) {
            initMBSView();
        }
        // Re-arms adViewDidLoad for the ad this request brings.
        this.isLoaded = false;
        // Needs the Rubicon configuration, which RubiconPlugin checks before building this view; a
        // false return is treated as a failure at once, without waiting for a listener callback.
        boolean success = mbsAdView.requestMBSAd(adConfiguration.getRubiconConfiguration().getMBSAdRequest());
        if (!success) {
            notifyError();
        }
    }

    private void notifyError() {
        // The exception carries no message; the error report uses the delivery ID of the current
        // configuration. Rejected requests and onAdFailed both end here.
        adViewCallback.adViewDidFailLoading(RubiconAdView.this, new Exception());
        mediationReporter.reportError(RubiconAdView.this.getContext(), adConfiguration, mediationConfig.getDeliveryID());
    }

    @Override
    public void onAddedToParent(final ViewGroup parent) {
        // Does nothing
    }

    @Override
    public void refresh(final Ad mediationConfig) {
        // The new configuration is stored first so the delivery ID reported for this request
        // belongs to it.
        this.mediationConfig = mediationConfig;
        // Unlike loadContent, this runs requestAd on the caller's thread.
        requestAd();
    }

    @Override
    public void setAdViewCallback(final AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public void setClickingEnabled(final boolean enabled) {
        // Does nothing
    }

    @Override
    public void setExpandingEnabled(final boolean enabled) {
        // Does nothing
    }

    @Override
    public void setViewable(final boolean visible) {
        // Does nothing
    }

    @Override
    public void onRemovedFromAdContainer() {
        // Tears down the partner view; a later load or refresh builds a new one.
        destroy();
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
        // Does nothing
    }

    // private methods
    private void initMBSView() {
        // Destroy the adViews for other instances of Rubicon mediation partner.
        destroyOtherMBSViews();

        // mbsAdViewListener is an instance field initialised before the constructor body runs, so
        // it is non-null here.
        mbsAdView = new MBSAdView(getContext(), mbsAdViewListener);

        // The cast below holds because the constructor passes an Activity to super.
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // 50 density-independent pixels, truncated: a density of 2.0 gives 100 px, a density of
        // 1.5 gives 75.
        int height = (int)(50 * outMetrics.density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The view takes the computed full-width, centred params.
        addView(mbsAdView, params);
        // Track this view so that other Rubicon instances can destroy it.
        rubiconAdViews.add(this);
        this.isDestroyed = false;
    }

    private void destroyOtherMBSViews() {
        // Iteration runs over a snapshot, so each destroy() removing its own entry does not
        // disturb the loop; this instance is not in the set here because requestAd only builds a
        // view when this instance has none.
        if (!rubiconAdViews.isEmpty()) {
            for (RubiconAdView rubiconAdView : rubiconAdViews) {
                LOGGER.d("Destroying other rubicon adviews.");
                rubiconAdView.destroy();
            }
        }
    }

    /**
     * Guarded so each partner view is destroyed at most once; the view is removed and dropped, so
     * the next load or refresh creates a new one. It needs mbsAdView, so calling it before
     * initMBSView fails.
     */
    private void destroy() {
        if (!this.isDestroyed) {
            LOGGER.d("Destroying the adview: " + mbsAdView.hashCode());
            mbsAdView.mbsAdViewDestroy();
            removeView(mbsAdView);
            mbsAdView = null;
            rubiconAdViews.remove(this);
            this.isDestroyed = true;
        }
    }


    // private ivars
    private MBSAdViewListener mbsAdViewListener = new MBSAdViewListener() {
        /////////////////////////////////////////
        // Interface MBSAdViewListener
        /////////////////////////////////////////

        @Override
        public void onAdRequested(MBSAdView mbsAdView, String url, boolean success) {
            LOGGER.d("MBSAdViewListener.onAdRequested - URL: " + url + ", success: " + success);
        }

        @Override
        public void onAdReceived(MBSAdView mbsAdView) {
            // While the fail flag is set, a received ad sends no reports; isLoaded is still set to
            // true.
            if (adConfiguration.getRubiconConfiguration().isFailLoad()) {
                isLoaded = true;
                adViewCallback.adViewDidFailLoading(RubiconAdView.this, new Exception("Failed to load Rubicon ad."));
            } else {
                LOGGER.d("MBSAdViewListener.onAdReceived");
                // Impression and view are reported for every received ad, not only the first after
                // a request.
                mediationReporter.reportImpression(RubiconAdView.this.getContext(), adConfiguration, mediationConfig.getDeliveryID());

                if (!isLoaded) {
                    adViewCallback.adViewDidLoad(RubiconAdView.this);
                }
                mediationReporter.reportView(RubiconAdView.this.getContext(), adConfiguration, mediationConfig.getDeliveryID());
                isLoaded = true;
            }
        }

        @Override
        public void onAdFailed(MBSAdView mbsAdView) {
            LOGGER.d("MBSAdViewListener.onAdFailed");
            // Same path as a request the partner view rejects.
            notifyError();
        }

        @Override
        public void onAdStateChangeEvent(MBSAdView mbsAdView, MBSAdViewListener.MBSAdViewEvent mbsAdViewEvent) {
            LOGGER.d("MBSAdViewListener.onAdStateChangeEvent - " + mbsAdViewEvent.name());
            switch (mbsAdViewEvent) {
                case FULL_SCREEN_AD_DISPLAYED:
                    // Showing the full-screen ad is reported as an expand.
                    adViewCallback.adViewDidExpand(RubiconAdView.this);
                    break;
                // Closing the full-screen ad also tears down the partner view; the next load or
                // refresh of this instance creates a new one.
                case FULL_SCREEN_AD_DISMISSED:
                    adViewCallback.adViewDidClose(RubiconAdView.this);
                    destroy();
                    break;
                default:
                    break;
            }
        }
    };
}
