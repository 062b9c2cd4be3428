/*
 * Builds the Rubicon AdView for the mediation factory, and only for inline placements that have a
 * Rubicon configuration. A missing configuration, a non-inline placement and any exception thrown
 * while building the view all reach the caller as AdViewFactoryException.
 */
package com.garvevo.mobilesdk.publisher.mediation.rubicon.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.rubicon.RubiconConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * AdView factory that creates AdView implementation of the Rubicon mediation partner.
 */

public class RubiconPlugin extends MediationPlugin {
    // private static fields
    private static final SDKLogger LOGGER = SDKLogger.getInstance(RubiconPlugin.class);

    // public methods
    public RubiconPlugin(final AdViewFactory adViewFactory) {
        super(adViewFactory);
    }

    @Override
    public AdView buildAdView(final Context context, final Ad mediationConfig, final BaseAdConfiguration adConfiguration,
                              final DeviceMonitors deviceMonitors, final Controller.Dimensions dimensions)
            throws AdViewFactoryException {

        // Checked up front because RubiconAdView reads its ad request from this configuration on
        // every load.
        RubiconConfiguration rubiconConfig = adConfiguration.getRubiconConfiguration();
        // Verify if everything is ok with rubicon mediation partner configuration.
        if (rubiconConfig == null) {
            LOGGER.e("Can't create Rubicon Ad: there is no configuration for Rubicon Ads.");
            throw new AdViewFactoryException("There is no Rubicon Configuration available.");
        }

        // Only INLINE placements reach the view constructor; the placement type must be non-null
        // for this comparison.
        if (adConfiguration.getPlacementType().equals(PlacementType.INLINE)) {
            try {
                // The cast requires an Activity context; a ClassCastException from any other
                // context is caught and wrapped below, like any other constructor failure.
                return new RubiconAdView((Activity) context, adConfiguration, mediationConfig, deviceMonitors.getNetworkMonitor());
            } catch (Exception error) {
                throw new AdViewFactoryException(error);
            }
        } else {
            // Interstitial ads are not supported.
            throw new AdViewFactoryException("The Rubicon SDK does not provide support for interstitial ads.");
        }
    }
}
