/*
 * Adapts a Vdopia in-app interstitial to the AdView contract. The constructor posts work to the UI
 * thread that initializes the shared VdopiaKernel and registers this object's adEventListener;
 * loadContent later requests and displays an ad on the UI thread. Results come back only through
 * adEventListener, because the kernel forwards every SDK event to every registered listener; each
 * handler therefore acts only when the event's ad is this object's own interstitial. A shown ad
 * reports impression and view and then signals adViewDidLoad; a missing ad reports an error and
 * signals failure. Dismissal, whether from dismiss() or from the SDK, unregisters the listener and
 * calls onInterstitialDismiss, so adViewCallback must be set before loadContent.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import android.app.Activity;
import android.view.ViewGroup;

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
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

public class VdopiaInterstitialAd implements AdView {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VdopiaInterstitialAd.class);

    private Activity activity;
    private Ad mediationConfig;
    private MediationReporter reporter;
    /**
     * Null until loadContent's UI-thread runnable assigns it; listener callbacks compare the
     * event's ad to it by reference, so events for any other Vdopia ad are ignored.
     */
    private VDOAdObject interstitial;
    /**
     * Dereferenced without a null check in loadContent, dismiss and the listener callbacks, so
     * setAdViewCallback has to be called first.
     */
    private AdViewCallback adViewCallback;
    private BaseAdConfiguration adConfiguration;

    public VdopiaInterstitialAd(
            final Activity activity,
            final BaseAdConfiguration adConfiguration,
            final Ad mediationConfig,
            final NetworkMonitor networkMonitor
    ) {
        // Initialize the Vdopia Kernel if necessary.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                VdopiaKernel.init(activity, adConfiguration.getVdopiaConfiguration());
                // adEventListener is a field initializer, and those run before the constructor
                // body, so it is already non-null when this runnable registers it.
                VdopiaKernel.getInstance().registerAdEventListener(adEventListener);
            }
        });

        // Impression, view and error events below are reported through this reporter under
        // Vdopia's partner name, each tagged with the mediation config's delivery ID.
        reporter = new MediationReporter(networkMonitor, MediationPartnerId.VDOPIA.getPartnerName());
        this.activity = activity;
        this.adConfiguration = adConfiguration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public AdAnimation getAdAnimation() { return mediationConfig.getAnimation(); }

    @Override
    public AdStatus getAdStatus() {
        return AdStatus.SUCCESS;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return this.adViewCallback;
    }

    @Override
    public Integer getRefreshInterval() { return mediationConfig.getRefreshInterval(); }

    @Override
    public boolean isViewable() { return true; }

    @Override
    public void loadContent(int containerHashcode) {
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                // A configured forced failure skips the request entirely and unregisters the
                // listener.
                if (adConfiguration.getVdopiaConfiguration().isFailLoad()) {
                    // getInstance throws IllegalStateException when the kernel is absent, so
                    // removal is guarded by isInitialized; the same guard appears wherever the
                    // listener is removed.
                    if(VdopiaKernel.isInitialized())
                        VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
                    adViewCallback.adViewDidFailLoading(null, new Exception());
                    return;
                }

                // Load Vdopia Ad; impression and view are reported when it shows.
                interstitial = VDO.requestInApp(activity);
                // Loading and displaying happen in one call with no separate show step, so success
                // or failure is known only when the listener fires interstitialWillShow or
                // noInApp.
                interstitial.loadAndDisplayAd(null, 3.0);
            }
        });
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {

    }

    @Override
    public void onRemovedFromAdContainer() {

    }

    @Override
    public void refresh(Ad refreshedMediationConfig) {

    }

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public void setClickingEnabled(boolean clickingEnabled) {

    }

    @Override
    public void setExpandingEnabled(boolean expandingEnabled) {

    }

    @Override
    public void setViewable(boolean viewable) {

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
    public void onContainerPositionChanged(int x, int y, int w, int h) {

    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }

    @Override
    public void dismiss() {
        if (interstitial != null) {
            // closeCurrentAd is called only while the ad is still playing, so a dismiss before the
            // ad shows, or after it closed, skips the SDK close.
            if (interstitial.isAdPlaying()) {
                interstitial.closeCurrentAd();
            }
        }
        if(VdopiaKernel.isInitialized())
            VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
        // Fires even if no ad was ever requested, so the callback receives a dismiss for every
        // dismiss() call.
        adViewCallback.onInterstitialDismiss(null);
    }

    /**
     * Only noInApp, interstitialWillShow and interstitialDidDismiss act; banner and pre-app events
     * belong to other ad kinds and are ignored here.
     */
    private VDO.AdEventListener adEventListener = new VDO.AdEventListener() {
        @Override
        public void playedPreApp(VDOAdObject ad) {
            // NO-OP
        }

        @Override
        public void playedInApp(VDOAdObject ad) {
            // NO-OP
        }

        @Override
        public void noPreApp(VDOAdObject ad) {
            // NO-OP
        }

        @Override
        public void noInApp(VDOAdObject ad) {
            // noInApp is the failure path. It reports an error, unregisters and tells
            // adViewCallback of the failure.
            if (ad == interstitial) {
                LOGGER.d("noInApp");
                // The SDK ad is closed before the error is reported, so no leftover Vdopia ad
                // stays active after failure is signalled.
                interstitial.closeCurrentAd();

                reporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());

                if(VdopiaKernel.isInitialized())
                    VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
                adViewCallback.adViewDidFailLoading(null, new Exception("No Vdopia interstitial available."));
            }
        }

        @Override
        public void noBanner(VDOBannerView bv) {
            // NO-OP
        }

        @Override
        public void interstitialWillShow(VDOAdObject ad) {
            // Impression and view are both counted at show time, since there is no separate
            // visibility tracking for this ad; the load callback follows them.
            if (ad == interstitial) {
                LOGGER.d("interstitialWillShow");

                // Report impression and view.
                reporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
                reporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
                adViewCallback.adViewDidLoad(VdopiaInterstitialAd.this);
            }
        }

        @Override
        public void interstitialDidDismiss(VDOAdObject ad) {
            if (ad == interstitial) {
                LOGGER.d("interstitialDidDismiss");
                // Unregistering here means a later dismiss() still calls onInterstitialDismiss
                // again, as dismiss() does not check whether the ad already closed.
                if(VdopiaKernel.isInitialized())
                    VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
                adViewCallback.onInterstitialDismiss(null);
            }
        }

        @Override
        public void displayedBanner(VDOBannerView bv) {
            // NO-OP
        }

        @Override
        public void bannerTapStarted(VDOBannerView bv) {
            // NO-OP
        }

        @Override
        public void bannerTapEnded(VDOBannerView bv) {
            // NO-OP
        }

    };

}
