/*
 * Wraps a Vdopia banner as an AdView. The constructor initialises VdopiaKernel on the UI thread
 * and registers this instance's listener with it. loadContent parks the view in the callback's
 * dummy layout while it has no parent, builds a fresh banner, and loadBanner adds it after a one
 * second wait on a background thread. The listener acts only on events for the current banner: a
 * displayed banner leaves the dummy layout and reports load, impression and view, while noBanner
 * triggers a retry for its first three occurrences and a failure after that.
 * onRemovedFromAdContainer unregisters the listener.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import android.app.Activity;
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
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

/**
 * AdView that encapsulates Vdopia mediation partner.
 */

public class VdopiaBannerAd extends RelativeLayout implements AdView {
    // private static fields
    private static final SDKLogger LOGGER = SDKLogger.getInstance(VdopiaBannerAd.class);

    /**
     * Number of noBanner events answered with a retry before the load is failed.
     */
    private static final int MAX_RETRY_COUNT = 3;

    // ivars
    private BaseAdConfiguration adConfiguration;
    private Activity activity;
    /**
     * Replaced on each load; listener events are compared against it by identity.
     */
    private VDOBannerView banner;

    /**
     * Counts noBanner events for this instance's banners, across loads.
     */
    private int retryCount;
    private Ad mediationConfig;
    private MediationReporter reporter;
    private AdViewCallback adViewCallback;

    // public methods
    public VdopiaBannerAd(final Activity activity,
                          final BaseAdConfiguration adConfiguration,
                          final Ad mediationConfig,
                          final NetworkMonitor networkMonitor) {
        super(activity);

        // root view must be match_parent.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layout);

        // Runs at once when the constructor is already on the UI thread; otherwise it is posted
        // and may run after the constructor returns.
        activity.runOnUiThread(new SafeRunnable() {
			@Override
			public void safeRun() {
                // The whole Vdopia configuration, including its key, is handed to the kernel.
                VdopiaKernel.init(activity, adConfiguration.getVdopiaConfiguration());
                // adEventListener is an instance field set before the constructor body runs, so it
                // is non-null here.
                VdopiaKernel.getInstance().registerAdEventListener(adEventListener);
			}
		});

        this.reporter =
                new MediationReporter(networkMonitor, MediationPartnerId.VDOPIA.getPartnerName());
        this.activity = activity;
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
        // While the fail flag is set, the load fails at once on the caller's thread, with no
        // banner and no error report.
        if (!adConfiguration.getVdopiaConfiguration().isFailLoad()) {
            activity.runOnUiThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    // Add the ad view into the dummy layout while it has no parent.
                    if (VdopiaBannerAd.this.getParent() == null)
                    {
                        adViewCallback.addViewToDummyLayout(VdopiaBannerAd.this);
                    }

                    // Drops the previous load's banner from this layout before a new one replaces
                    // it.
                    VdopiaBannerAd.this.removeView(banner);
                    banner = new VDOBannerView(activity, "320X48", 0);
                    loadBanner();
                }
            });
        } else {
            adViewCallback.adViewDidFailLoading(VdopiaBannerAd.this, new Exception());
        }
    }

    private void loadBanner() {
        // Re-add the banner after a one second delay.
        VdopiaBannerAd.this.removeView(banner);
        // The wait runs on a new thread so the UI thread is not blocked; the add is then posted
        // back to the UI thread, where views must be changed.
        Thread t = new Thread(new SafeRunnable() {
            @Override
            public void safeRun() {
                try {
                    // An interrupt ends the wait early and is ignored; the banner is still added.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                LOGGER.d("trying to load VDO banner.");
                activity.runOnUiThread(new SafeRunnable() {
                    @Override
                    public void safeRun() {
                        // The banner fills this layout, which is itself match_parent.
                        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        VdopiaBannerAd.this.addView(banner, lp);
                    }
                });
            }
        });
        t.start();
    }

    @Override
    public void onAddedToParent(final ViewGroup parent) {
        // Does nothing
    }

    @Override
    public void onRemovedFromAdContainer() {
        // Skips unregistering when the kernel reports that it is not initialised.
        if (VdopiaKernel.isInitialized()) {
            VdopiaKernel.getInstance().removeAdEventListener(adEventListener);
        }
    }

    /**
     * Ignores the new configuration, so delivery IDs keep coming from the one given at
     * construction.
     */
    @Override
    public void refresh(final Ad mediationConfig) {
        // do nothing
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
    public void setViewable(final boolean enabled) {
        // Does nothing
    }

    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
        // Does nothing
    }

    // private ivars
    private VDO.AdEventListener adEventListener = new VDO.AdEventListener() {

        @Override
        public void bannerTapEnded(final VDOBannerView vdoBannerView) {
            // Identity check against the current banner, so events for other instances' banners or
            // for a replaced banner are ignored.
            if (vdoBannerView == VdopiaBannerAd.this.banner) {
                LOGGER.d("bannerTapEnded");
                // The end of a tap is reported as a close, and its start as an expand.
                adViewCallback.adViewDidClose(VdopiaBannerAd.this);
            }
        }

        @Override
        public void bannerTapStarted(final VDOBannerView vdoBannerView) {
            if (vdoBannerView == VdopiaBannerAd.this.banner) {
                LOGGER.d("bannerTapStarted");
                adViewCallback.adViewDidExpand(VdopiaBannerAd.this);
            }
        }

        @Override
        public void displayedBanner(final VDOBannerView vdoBannerView) {
            if (vdoBannerView == VdopiaBannerAd.this.banner) {
                LOGGER.d("displayedBanner");
                // Listener events may arrive off the UI thread, so the layout change and callbacks
                // are posted to it.
                activity.runOnUiThread(new SafeRunnable() {
					@Override
					public void safeRun() {
						// Undoes the dummy-layout add made in loadContent before signalling the
						// load.
						adViewCallback.removeViewFromDummyLayout(VdopiaBannerAd.this);
						adViewCallback.adViewDidLoad(VdopiaBannerAd.this);
						// Impression and view are reported together for each displayed current
						// banner.
						reporter.reportImpression(activity, adConfiguration, mediationConfig.getDeliveryID());
						reporter.reportView(activity, adConfiguration, mediationConfig.getDeliveryID());
					}
                });
            }
        }

        @Override
        public void interstitialDidDismiss(final VDOAdObject vdoAdObject) {
            // Does nothing
        }

        @Override
        public void interstitialWillShow(final VDOAdObject vdoAdObject) {
            // Does nothing
        }

        @Override
        public void noBanner(final VDOBannerView vdoBannerView) {
            if (vdoBannerView == VdopiaBannerAd.this.banner) {
                LOGGER.d("noBanner");

                // Post-increment: the check uses the old count, so retries happen while it was 0,
                // 1 and 2. This callback may arrive off the UI thread, so the retry, which removes
                // the banner view, runs on the UI thread.
                if (retryCount++ < MAX_RETRY_COUNT) {
                    activity.runOnUiThread(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            loadBanner();
                        }
                    });
                } else {
                    activity.runOnUiThread(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            // Undoes the dummy-layout add from loadContent before failing and
                            // reporting the error.
                            adViewCallback.removeViewFromDummyLayout(VdopiaBannerAd.this);
                            adViewCallback.adViewDidFailLoading(vdoBannerView, new Exception("No Vdopia Banner available."));
                            reporter.reportError(activity, adConfiguration, mediationConfig.getDeliveryID());
                        }
                    });
                }
            }
        }

        @Override
        public void noInApp(final VDOAdObject vdoAdObject) {
            // Does nothing
        }

        @Override
        public void noPreApp(final VDOAdObject vdoAdObject) {
            // Does nothing
        }

        @Override
        public void playedInApp(final VDOAdObject vdoAdObject) {
            // Does nothing
        }

        @Override
        public void playedPreApp(final VDOAdObject vdoAdObject) {
            // Does nothing
        }
    };
}
