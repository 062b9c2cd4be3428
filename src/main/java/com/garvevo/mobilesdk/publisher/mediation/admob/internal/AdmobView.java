/*
 * Adapts the AdMob banner to the SDK's ad view interface for inline placements. loadContent
 * installs the listener and requests an ad on the UI thread. Every ad received is reported as an
 * impression, but the isLoaded flag lets only the first outcome reach the callback. A first
 * success signals a load and reports a view, unless failLoad is set, in which case it is signalled
 * as a failure. AdMob's present-screen and dismiss-screen events are passed on as expand and
 * close. setAdViewCallback must come before loadContent, because the listener uses the callback
 * without a null check.
 */
package com.garvevo.mobilesdk.publisher.mediation.admob.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.MediationReporter;
import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdmobView extends AdView implements com.garvevo.mobilesdk.publisher.view.internal.AdView {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdmobView.class);
    private BaseAdConfiguration adConfiguration;
    private com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig;
    private MediationReporter reporter;
    private AdViewCallback adViewCallback;
    private Activity activity;
    /**
     * Set on the first received ad and never reset. A failure does not set it; instead loading is
     * stopped.
     */
    private boolean isLoaded = false;
    private AdListener adListener = new AdListener() {
        
        @Override
        public void onReceiveAd(Ad ad) {
            LOGGER.d("onReceivedAd");
            // Every received ad is reported as an impression, including ads after the first.
            reporter.reportImpression(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            
            // For example, with failLoad false, the first receive sets isLoaded, signals the load
            // and reports a view, while a second receive only reports an impression.
            if (!isLoaded) {
                isLoaded = true;
                // Unlike the interstitial, failLoad is checked only after a real ad has arrived,
                // so the impression above is still reported.
                if (adConfiguration.getAdmobConfiguration().isFailLoad()) {
                    adViewCallback.adViewDidFailLoading(AdmobView.this, new Exception("Failed to load AdMob ad."));
                } else {
                    adViewCallback.adViewDidLoad(AdmobView.this);
                    reporter.reportView(getContext(), adConfiguration, mediationConfig.getDeliveryID());
                }
            }
        }
        
        @Override
        public void onPresentScreen(Ad ad) {
            LOGGER.d("onPresentScreen");
            // A full-screen presentation from the banner is passed on as an expand of this view.
            adViewCallback.adViewDidExpand(AdmobView.this);
        }
        
        @Override
        public void onLeaveApplication(Ad ad) {
            LOGGER.d("onLeaveApplication");
        }
        
        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            LOGGER.d("onFailedToReceiveAd");
            reporter.reportError(getContext(), adConfiguration, mediationConfig.getDeliveryID());
            // Like a success, only a failure of the first load is signalled; loading is then
            // stopped, so no further requests follow for this view.
            if (!isLoaded) {
                adViewCallback.adViewDidFailLoading(AdmobView.this, new Exception("Failed to load AdMob ad, error code: " + errorCode));
                AdmobView.this.stopLoading();
            }
        }
        
        @Override
        public void onDismissScreen(Ad ad) {
            LOGGER.d("onDismissScreen");
            // Closing that full-screen presentation is passed on as a close of this view.
            adViewCallback.adViewDidClose(AdmobView.this);
        }
    };
    
    public AdmobView(Activity activity, BaseAdConfiguration configuration,
                                  com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig,
                                  NetworkMonitor networkMonitor) {
        // The size and ad unit id are read from the AdMob configuration, which the plugin checks
        // exists and has an ad unit id.
        super(activity, configuration.getAdmobConfiguration().getAdSize(), configuration.getAdmobConfiguration().getAdUnitId());
        this.reporter = new MediationReporter(networkMonitor, MediationPartnerId.ADMOB.getPartnerName());
        this.activity = activity;
        this.adConfiguration = configuration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public void refresh(com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig) {
        // Only the model is swapped, with no new request; later reports, animation and refresh
        // interval come from the new one.
        this.mediationConfig = mediationConfig;
    }

    @Override
    public AdType getAdType() {
        return AdType.MEDIATION;
    }

    @Override
    public com.garvevo.mobilesdk.publisher.model.internal.Ad getMediationConfig() {
        return mediationConfig;
    }

    @Override
    public boolean canStop() {
        return true;
    }

    @Override
    public AdAnimation getAdAnimation() {
        return mediationConfig.getAnimation();
    }

    @Override
    public AdStatus getAdStatus() {
        // Reports SUCCESS whatever AdMob later does; real outcomes reach the caller only through
        // the callback.
        return AdStatus.SUCCESS;
    }

    @Override
    public AdViewCallback getAdViewCallback() {
        return adViewCallback;
    }

    @Override
    public Integer getRefreshInterval() {
        return mediationConfig.getRefreshInterval();
    }

    @Override
    public boolean isViewable() {
        return true;
    }

    @Override
    public void loadContent(int containerHashcode) {
        // The listener is installed before the request so that the first outcome is not missed.
        setAdListener(adListener);
        
        // loadAd is posted to the activity's UI thread, so loadContent may be called from any
        // thread.
        activity.runOnUiThread(new SafeRunnable() {
            @Override
            public void safeRun() {
                loadAd(adConfiguration.getAdmobConfiguration().getAdRequest());
            }
        });
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {}

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public void setViewable(boolean viewable) {}

    @Override
    protected void onDetachedFromWindow() {
        // Loading is stopped before the superclass detach runs, so that no further requests follow
        // once the banner leaves the window.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    public void setExpandingEnabled(boolean expandingEnabled) {}

    @Override
    public void setClickingEnabled(boolean clickingEnabled) {}

    @Override
    public void onContainerPositionChanged(int root_x, int root_y, int width, int height) {}

    @Override
    public void dismiss() {}

    @Override
    public void onRemovedFromAdContainer() {}
}
