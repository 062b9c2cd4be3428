/*
 * Adapts the AdMob interstitial to the SDK's ad view interface. loadContent installs the listener
 * and either fails at once when failLoad is set or asks AdMob for an ad on the UI thread. When an
 * ad arrives, the listener reports an impression and shows it immediately. When it is presented,
 * the listener reports a view and signals a successful load. A failure reports an error and
 * signals failure, and a dismissal is passed on as an interstitial dismiss. setAdViewCallback must
 * come before loadContent, because both the listener and loadContent use the callback without a
 * null check.
 */
package com.garvevo.mobilesdk.publisher.mediation.admob.internal;

import android.app.Activity;
import android.content.Context;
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
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class AdmobInterstitialView  extends InterstitialAd implements AdView {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdmobInterstitialView.class);
    private BaseAdConfiguration adConfiguration;
    /**
     * The SDK's own ad model, not the AdMob Ad type. refresh replaces it, so later reports carry
     * the new delivery ID.
     */
    private com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig;
    private MediationReporter reporter;
    private AdViewCallback adViewCallback;
    /**
     * The same object as activity, kept under the Context type for the reporter calls.
     */
    private Context context;
    private Activity activity;
    private AdListener adListener = new AdListener() {
        
        @Override
        public void onReceiveAd(Ad ad) {
            LOGGER.d("onReceivedAd");
            reporter.reportImpression(context, adConfiguration, mediationConfig.getDeliveryID());
            // The interstitial is shown as soon as it has been received, with no separate show
            // step for the caller.
            show();
        }
        
        @Override
        public void onPresentScreen(Ad ad) {
            LOGGER.d("onPresentScreen");
            reporter.reportView(context, adConfiguration, mediationConfig.getDeliveryID());
            // A load counts as done only once the screen is presented, not when the ad is
            // received, so a view is reported at the same moment.
            adViewCallback.adViewDidLoad(AdmobInterstitialView.this);
        }
        
        @Override
        public void onLeaveApplication(Ad ad) {
            LOGGER.d("onLeaveApplication");
        }
        
        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            LOGGER.d("onFailedToReceiveAd");
            reporter.reportError(context, adConfiguration, mediationConfig.getDeliveryID());
            // Unlike the inline view, the failure is signalled with a null view.
            adViewCallback.adViewDidFailLoading(null, new Exception("Failed to load AdMob ad, error code: " + errorCode));
        }
        
        @Override
        public void onDismissScreen(Ad ad) {
            LOGGER.d("onDismissScreen");
            // A null is passed here too, so the callback cannot tell from the argument which
            // interstitial was dismissed.
            adViewCallback.onInterstitialDismiss(null);
        }
    };
    
    public AdmobInterstitialView(Activity activity, BaseAdConfiguration configuration,
                                  com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig,
                                  NetworkMonitor networkMonitor) {
        // The AdMob configuration must be non-null here; the plugin checks both it and the ad unit
        // id before building this view.
        super(activity, configuration.getAdmobConfiguration().getAdUnitId());
        this.context = activity;
        this.reporter = new MediationReporter(networkMonitor, MediationPartnerId.ADMOB.getPartnerName());
        this.activity = activity;
        this.adConfiguration = configuration;
        this.mediationConfig = mediationConfig;
    }

    @Override
    public void refresh(com.garvevo.mobilesdk.publisher.model.internal.Ad mediationConfig) {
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
        // The listener is installed on every call, before any request, so no AdMob event can
        // arrive unheard.
        setAdListener(adListener);
        if (adConfiguration.getAdmobConfiguration().isFailLoad()) {
            // This fails synchronously on the caller's thread. No request is sent and nothing is
            // reported to the reporter, unlike a real AdMob failure.
            adViewCallback.adViewDidFailLoading(null, new Exception());
        } else {
            // loadAd is posted to the activity's UI thread, so loadContent may be called from any
            // thread.
            activity.runOnUiThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    loadAd(adConfiguration.getAdmobConfiguration().getAdRequest());
                }
            });
        }
    }

    @Override
    public void onAddedToParent(ViewGroup parent) {}

    @Override
    public void setAdViewCallback(AdViewCallback adViewCallback) {
        this.adViewCallback = adViewCallback;
    }

    @Override
    public void setViewable(boolean viewable) {}

    protected void onDetachedFromWindow() {
        // Stops any pending AdMob load for this interstitial.
        stopLoading();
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
