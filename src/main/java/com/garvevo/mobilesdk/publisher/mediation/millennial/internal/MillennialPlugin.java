/*
 * Builds the Millennial ad view for a placement after checking that the publisher's
 * MillennialConfiguration exists and has both an APID and an ad type. Inline placements get a
 * MillennialAdView and interstitials a MillennialInterstitialView, each bound to the network
 * monitor taken from deviceMonitors.
 */
package com.garvevo.mobilesdk.publisher.mediation.millennial.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * Millennial implementation of MediationPlugin.
 */
public class MillennialPlugin extends MediationPlugin {

	private static final SDKLogger LOGGER = SDKLogger.getInstance(MillennialPlugin.class);

	/**
	 * Constructor.
	 * 
	 * @param factory
	 *            Ad View Factory
	 */
	public MillennialPlugin(final AdViewFactory factory) {
		super(factory);
	}

	@Override
	public AdView buildAdView(final Context context, final Ad mediationConfig,
			final BaseAdConfiguration adConfiguration, final DeviceMonitors deviceMonitors,
			final Controller.Dimensions adSize) throws AdViewFactoryException {
		AdView result;
		final MillennialConfiguration millenialConfiguration = adConfiguration
				.getMillennialConfiguration();

		// Each missing value is logged and turned into an AdViewFactoryException before any view
		// is built, so the view constructors read these fields without null checks.
		if (millenialConfiguration == null) {
			LOGGER.e("Can't create Millenial Ad: there is no configuration for Millenial Ads.");
			throw new AdViewFactoryException("There is no Millenial Configuration available.");
		}

		if (millenialConfiguration.getApid() == null) {
			LOGGER.e("Can't create Millenial Ad: There is no APID "
					+ "provided for the Millenial ad configuration.");
			throw new AdViewFactoryException(
					"There is no APID provided for the Millenial ad configuration.");
		}

		if (millenialConfiguration.getAdType() == null) {
			LOGGER.e("Can't create Millenial Ad: There is no AdType "
					+ "provided for the Millenial ad configuration.");
			throw new AdViewFactoryException(
					"There is no AdType provided for the Millenial ad configuration.");
		}

		try {
			// The view class is chosen by the placement type of the ad configuration, not by the
			// ad type string in MillennialConfiguration. A null placement type makes the switch
			// throw a NullPointerException, which the catch below wraps.
			switch (adConfiguration.getPlacementType()) {
				case INLINE:
					// The context is cast to Activity; a context that is not an Activity throws a
					// ClassCastException, which is caught and rethrown as an
					// AdViewFactoryException.
					result = new MillennialAdView((Activity) context, adConfiguration, mediationConfig,
							deviceMonitors.getNetworkMonitor());
					break;
				case INTERSTITIAL:
					result = new MillennialInterstitialView((Activity) context, adConfiguration,
							mediationConfig, deviceMonitors.getNetworkMonitor());
					break;
				default:
					throw new AdViewFactoryException(
							"Cannot create Millenial view for the given configuration.");
			}
			return result;
		} catch (Exception e) {
			// Every exception from construction is wrapped in a new AdViewFactoryException,
			// including the one thrown by the default branch.
			throw new AdViewFactoryException(e);
		}
	}
}
