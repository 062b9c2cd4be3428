/*
 * Shows a Millennial inline banner as one of the SDK's ad views by subclassing MMAdView and
 * turning its listener events into AdViewCallback calls and MediationReporter reports. The
 * constructor hands the APID, ad type and meta values from the MillennialConfiguration to
 * MMAdView. loadContent then attaches the listener on the UI thread and requests an ad, and
 * refresh requests again with new mediation data. The isLoaded flag, shared by the listener and
 * refresh, lets only the first MMAdReturned of each request count as a load. setAdViewCallback
 * must be called before ad events arrive, because the listener methods that notify the callback
 * dereference it without a check.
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
 * Implementation of AdView for Millennial Partner.
 */
public class MillennialAdView extends MMAdView implements AdView {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(MillennialAdView.class);

	private Activity activity;
	private BaseAdConfiguration adConfiguration;
	private Ad mediationConfig;
	private AdViewCallback adViewCallback;
	private MediationReporter mediationReporter;
	/**
	 * Cleared by refresh(), so only the first ad returned per request is reported.
	 */
	private boolean isLoaded = false;

	@Override
	public boolean isViewable() {
		return true;
	}

	@Override
	public void setViewable(boolean viewable) {
	}

	/**
	 * This and getRefreshInterval read the current mediationConfig, so after refresh they reflect
	 * the latest Ad rather than the one given to the constructor.
	 */
	@Override
	public AdAnimation getAdAnimation() {
		return mediationConfig.getAnimation();
	}

	@Override
	public Integer getRefreshInterval() {
		return mediationConfig.getRefreshInterval();
	}

	@Override
	public boolean canStop() {
		return true;
	}

	/**
	 * Always reports success, whether the last event was MMAdReturned or MMAdFailed.
	 */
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
	 * @param context
	 *            Context of main activity
	 * @param adConfiguration
	 *            Configuration
	 * @param mediationConfig
	 *            Mediation configuration
	 * @param networkMonitor
	 *            Network status
	 */
	public MillennialAdView(Activity context, BaseAdConfiguration adConfiguration,
			Ad mediationConfig, NetworkMonitor networkMonitor) {
		// The superclass is built from the MillennialConfiguration alone; MillennialPlugin has
		// already rejected a missing configuration, APID or ad type before this constructor runs.
		super(context, adConfiguration.getMillennialConfiguration().getApid(),
				adConfiguration.getMillennialConfiguration().getAdType(), -1,
				adConfiguration.getMillennialConfiguration().getMetaValues());

		this.setId(0x711E41A1);

		this.activity = context;
		this.mediationReporter = new MediationReporter(networkMonitor, 
				MediationPartnerId.MILLENNIAL.getPartnerName());
		this.adConfiguration = adConfiguration;
		this.mediationConfig = mediationConfig;
	}

	/**
	 * Implementation of the MMAd listener.
	 */
	private MMAdListener mmAdListener = new MMAdListener() {

		private static final String MILLENIAL_EXPANDED_ACTIVITY = "com.millennialmedia.android.MMAdViewOverlayActivity";

		@Override
		public void MMAdReturned(final MMAdView adView) {
			LOGGER.d("MMAdReturned");
			// this callback can be called twice
			if (!isLoaded) {
				// Set before the callbacks so a second MMAdReturned for the same request cannot
				// report an impression or load twice.
				isLoaded = true;
				// onLoad
				if (adConfiguration.getMillennialConfiguration().isFailLoad()) {
					// With failLoad set, a returned ad is reported as a load failure and no
					// impression or view is sent; unlike the interstitial, the request itself
					// still goes out first.
					adViewCallback.adViewDidFailLoading(MillennialAdView.this, new Exception());
				} else {
					// The impression is reported before adViewDidLoad and the view after it, both
					// tagged with the delivery ID of the Ad that is current when the callback
					// fires.
					mediationReporter.reportImpression(getContext(), adConfiguration,
							mediationConfig.getDeliveryID());
					adViewCallback.adViewDidLoad(MillennialAdView.this);
					// onView
					mediationReporter.reportView(getContext(), adConfiguration,
							mediationConfig.getDeliveryID());
				}
			}
		}

		@Override
		public void MMAdRequestIsCaching(final MMAdView adView) {
			LOGGER.d("MMAdRequestIsCaching");
			// request is caching
		}

		@Override
		public void MMAdOverlayLaunched(final MMAdView adView) {
			LOGGER.d("MMAdOverlayLaunched");
		}

		@Override
		public void MMAdFailed(final MMAdView adView) {
			LOGGER.d("MMAdFailed");
			// error reporting
			mediationReporter.reportError(getContext(), adConfiguration,
					mediationConfig.getDeliveryID());
			// MMAdFailed has no isLoaded guard, so each failure is reported and passed on even
			// after an ad for the same request has already loaded.
			adViewCallback.adViewDidFailLoading(MillennialAdView.this, new Exception());
		}

		@Override
		public void MMAdClickedToOverlay(final MMAdView adView) {
			LOGGER.d("MMAdClickedToOverlay");
			// resize expand event
			ActivityFinishReporter activityFinishedTask = new ActivityFinishReporter(activity);
			// adViewDidClose is tied to the overlay activity finishing, so it follows the
			// adViewDidExpand sent just below once the user leaves the expanded ad. A new
			// ActivityFinishReporter is created on every click.
			activityFinishedTask.listenForFinish(MILLENIAL_EXPANDED_ACTIVITY,
					new ActivityFinishReporter.OnActivityFinishedListener() {
						@Override
						public void finished() {
							adViewCallback.adViewDidClose(MillennialAdView.this);
						}
					});
			adViewCallback.adViewDidExpand(MillennialAdView.this);
			// no click reporting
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
	 * Stores the new mediation data first so callbacks from this request use its delivery ID, and
	 * clears isLoaded so the new ad is reported; the listener set in loadContent stays in place.
	 */
	@Override
	public void refresh(final Ad mediationConfig) {
		this.mediationConfig = mediationConfig;
		this.isLoaded = false;
		callForAd();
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
		// Attaching the listener and making the first callForAd both run on the activity's UI
		// thread inside a SafeRunnable; containerHashcode is not used.
		activity.runOnUiThread(new SafeRunnable() {
			@Override
			public void safeRun() {
				setListener(mmAdListener);
				callForAd();
			}
		});
	}

	@Override
	public void dismiss() {
		// not implemented
	}
}
