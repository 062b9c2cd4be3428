/*
 * Builds Greystripe-backed AdViews for the mediation factory. buildAdView first checks that a
 * Greystripe configuration with an application id exists, then initializes GSSDK with that id on
 * every call. It then chooses the banner or the interstitial view by placement type, and any
 * failure leaves the method as an AdViewFactoryException.
 */
package com.garvevo.mobilesdk.publisher.mediation.greystripe.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.greystripe.android.sdk.GSSDK;

public class GreystripePlugin extends MediationPlugin {
    public GreystripePlugin(AdViewFactory adViewFactory) {
        super(adViewFactory);
    }

    @Override
    public AdView buildAdView(Context context, Ad adConfig, BaseAdConfiguration adConfiguration, DeviceMonitors deviceMonitors, Controller.Dimensions dimensions) throws AdViewFactoryException {
        // Retrieve the configuration
        GreystripeConfiguration configuration = adConfiguration.getGreystripeConfiguration();
        // Both checks run before GSSDK.initialize, so a missing configuration or id never reaches
        // the SDK.
        if (configuration == null) {
            throw new AdViewFactoryException("There is no Greystripe Configuration available.");
        } else if (configuration.getApplicationId() == null) {
            throw new AdViewFactoryException("There is no application id defined for the Greystripe ads.");
        } else {
            // Initialize the Greystripe framework
            GSSDK.initialize(context, configuration.getApplicationId());
            AdView adView;
            try {
                // Inside this try, any exception is rethrown wrapped in a new
                // AdViewFactoryException, including a ClassCastException from a non-Activity
                // context and the default case's own exception.
                switch (adConfiguration.getPlacementType()) {
                    case INLINE:
                        // Inline placements get the banner view and interstitial placements get
                        // the full-screen view; both receive the network monitor for their
                        // reporter.
                        adView = new GreystripeBannerView((Activity) context, adConfiguration, adConfig, deviceMonitors.getNetworkMonitor());
                        break;
                    case INTERSTITIAL:
                        adView = new GreystripeInterstitialView((Activity) context, adConfiguration, adConfig, deviceMonitors.getNetworkMonitor());
                        break;
                    default:
                        throw new AdViewFactoryException("Cannot create Greystripe view for the given configuration.");
                }
            } catch (Exception e) {
                throw new AdViewFactoryException(e);
            }
            return adView;
        }
    }
}
