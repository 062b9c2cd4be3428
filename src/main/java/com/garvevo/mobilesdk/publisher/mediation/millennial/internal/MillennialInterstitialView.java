/*
 * Shows a Millennial full-screen interstitial by wrapping an MMAdView rather than extending it,
 * and turns that view's listener events into AdViewCallback calls and MediationReporter reports.
 * The constructor builds the MMAdView from the MillennialConfiguration with a fixed transition
 * type and the mediation refresh interval. loadContent attaches the listener on the UI thread and
 * requests the ad unless failLoad is set. When the overlay activity launches, a finish watcher is
 * set up to report the dismissal. refresh does nothing, so each instance keeps serving the Ad it
 * was built with.
 */
package com.garvevo.mobilesdk.publisher.mediation.millennial.internal;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;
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
import com.millennialmedia.android.MMAdView;

/**
 * Implementation of Interstitial AdView for Millennial Partner.
 */
public class MillennialInterstitialView implements AdView {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(MillennialInterstitialView.class);

	private static final String MILLENNIAL_INTERSTITIAL_ACTIVITY = "com.millennialmedia.android.MMAdViewOverlayActivity";

	private MMAdView mmAdView;
	private Activity activity;
	private BaseAdConfiguration adConfiguration;
	private Ad mediationConfig;
	private AdViewCallback adViewCallback;
	private MediationReporter mediationReporter;

	@Override
	public boolean isViewable() {
		return true;
	}

	@Override
	public void setViewable(boolean viewable) {
	}

	/**
	 * The container is given no animation here and a refresh interval of 0 below; the mediation
	 * refresh interval is used only when the MMAdView is constructed.
	 */
	@Override
	public AdAnimation getAdAnimation() {
		return null;
	}

	@Override
	public Integer getRefreshInterval() {
		return 0;
	}

	@Override
	public boolean canStop() {
		return true;
	}

	@Override
	public AdStatus getAdStatus() {
		return AdStatus.SUCCESS;
	}

	@Override
	public void setAdViewCallback(AdViewCallback adViewCallback) {
		this.adViewCallback = adViewCallback;
	}

	@Override
	public AdViewCallback getAdViewCallback() {
		return adViewCallback;
	}

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            Activity
	 * @param adConfiguration
	 *            Configuration
	 * @param mediationConfig
	 *            Mediation configuration
	 * @param networkMonitor
	 *            Network status
	 */
	public MillennialInterstitialView(Activity activity, BaseAdConfiguration adConfiguration,
			Ad mediationConfig, NetworkMonitor networkMonitor) {
		// The ad type from MillennialConfiguration is not used here; the interstitial always
		// passes the fixed "MMFullScreenAdTransition" type instead.
		this.mmAdView = new MMAdView(activity, adConfiguration.getMillennialConfiguration()
				.getApid(), "MMFullScreenAdTransition", mediationConfig.getRefreshInterval(),
				adConfiguration.getMillennialConfiguration().getMetaValues());
		this.mmAdView.setId(0x711E41A1);

		this.activity = activity;
		this.adConfiguration = adConfiguration;
		this.mediationConfig = mediationConfig;
		this.mediationReporter = new MediationReporter(networkMonitor, 
				MediationPartnerId.MILLENNIAL.getPartnerName());
	}

	/**
	 * Implementation of the MMAd listener.
	 */
	private MMAdView.MMAdListener mmAdListener = new MMAdView.MMAdListener() {

		@Override
		public void MMAdReturned(final MMAdView adView) {
			// Each guarded event is dropped unless adView is the wrapped mmAdView. Unlike the
			// inline view there is no isLoaded flag, so every matching MMAdReturned reports an
			// impression, a load and a view.
			if (adView == mmAdView) {
				LOGGER.d("MMAdReturned");
				// onLoad
				mediationReporter.reportImpression(activity, adConfiguration,
						mediationConfig.getDeliveryID());
				adViewCallback.adViewDidLoad(MillennialInterstitialView.this);
				// onView
				mediationReporter.reportView(activity, adConfiguration,
						mediationConfig.getDeliveryID());
			}
		}

		@Override
		public void MMAdRequestIsCaching(final MMAdView adView) {
			LOGGER.d("MMAdRequestIsCaching");
			// request is caching
		}

		@Override
		public void MMAdOverlayLaunched(final MMAdView adView) {
			if (adView == mmAdView) {
				LOGGER.d("MMAdOverlayLaunched");
				ActivityFinishReporter activityFinishedTask = new ActivityFinishReporter(activity);
				// Dismissal is detected when the overlay activity finishes, not through a listener
				// event; onInterstitialDismiss then receives null as its argument.
				activityFinishedTask.listenForFinish(MILLENNIAL_INTERSTITIAL_ACTIVITY,
						new ActivityFinishReporter.OnActivityFinishedListener() {
							@Override
							public void finished() {
								adViewCallback.onInterstitialDismiss(null);
							}
						});
			}
		}

		@Override
		public void MMAdFailed(MMAdView adView) {
			if (adView == mmAdView) {
				LOGGER.d("MMAdFailed");
				// The failure goes only to mediationReporter, tagged with the current delivery ID.
				mediationReporter.reportError(activity, adConfiguration,
						mediationConfig.getDeliveryID());
			}
		}

		@Override
		public void MMAdClickedToOverlay(final MMAdView adView) {
			LOGGER.d("MMAdClickedToOverlay");
		}

		@Override
		public void MMAdClickedToNewBrowser(final MMAdView adView) {
			LOGGER.d("MMAdClickedToNewBrowser");
		}

		@Override
		public void MMAdCachingCompleted(final MMAdView adView, final boolean success) {
			LOGGER.d("MMAdCachingCompleted");
			// caching complete.
		}
	};

	@Override
	public void onRemovedFromAdContainer() {
	}

	@Override
	public void onAddedToParent(final ViewGroup container) {
	}

	@Override
	public void setClickingEnabled(final boolean clickingEnabled) {
	}

	@Override
	public void setExpandingEnabled(boolean expandingEnabled) {
	}

	@Override
	public AdType getAdType() {
		return AdType.MEDIATION;
	}

	/**
	 * Does nothing, so the Ad and delivery ID set in the constructor stay in use for every report.
	 */
	@Override
	public void refresh(final Ad mediationConfig) {
		// not implemented
	}

	@Override
	public Ad getMediationConfig() {
		return mediationConfig;
	}

	@Override
	public void onContainerPositionChanged(final int x, final int y, final int width,
			final int height) {
	}

	@Override
	public void loadContent(final int containerHashcode) {
		activity.runOnUiThread(new SafeRunnable() {
			@Override
			public void safeRun() {
				mmAdView.setListener(mmAdListener);
				// Here failLoad is checked before any request is made, so no ad is fetched and the
				// callback gets adViewDidFailLoading with a null view. The listener is still
				// attached first.
				if (adConfiguration.getMillennialConfiguration().isFailLoad()) {
					adViewCallback.adViewDidFailLoading(null, new Exception());
				} else {
					mmAdView.callForAd();
				}
			}
		});
	}

	@Override
	public void dismiss() {
		// not implemented
	}

}
