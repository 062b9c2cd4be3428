package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * This Plugin is in charge of building Vdopia ads. In order to work, it needs standard Vdopia API
 * to be on classpath (if not present, will throw {@link java.lang.NoClassDefFoundError}
 * which MUST be dealt with).
 *
 * @see SDKLogger
 * @see AdViewFactory
 */
public class VdopiaPlugin extends MediationPlugin {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VdopiaPlugin.class);

    public VdopiaPlugin(AdViewFactory adViewFactory) {
        super(adViewFactory);
    }

    /**
     * Builds a banner or interstitial adapter for the placement. Every failure surfaces as an
     * AdViewFactoryException.
     */
    @Override
    public AdView buildAdView(
            Context context,
            Ad config,
            BaseAdConfiguration adConfig,
            DeviceMonitors deviceMonitors,
            Controller.Dimensions dimensions
    ) throws AdViewFactoryException {

        // Check the presence of the Vdopia config.
        VdopiaConfiguration vdopiaConfiguration = adConfig.getVdopiaConfiguration();
        // Checked before any view is built, because both adapters read the Vdopia configuration
        // unconditionally.
        if (vdopiaConfiguration == null) {
            LOGGER.e("Can't create Vdopia Ad: there is no configuration for Vdopia Ads.");
            throw new AdViewFactoryException("There is no Vdopia Configuration available.");
        }

        // Try building the ad view, but capture any exception that may occur.
        try {
            AdView adView = null;

            // Placement types other than INLINE and INTERSTITIAL leave adView null and end in the
            // exception below.
            switch (adConfig.getPlacementType()) {
                case INLINE:
                    adView = new VdopiaBannerAd(
                            (Activity) context,
                            adConfig,
                            config,
                            deviceMonitors.getNetworkMonitor()
                    );
                    break;
                case INTERSTITIAL:
                    adView = new VdopiaInterstitialAd(
                            (Activity) context,
                            adConfig,
                            config,
                            deviceMonitors.getNetworkMonitor()
                    );
                    break;
            }

            if (adView != null) {
                return adView;
            } else {
                throw new AdViewFactoryException("Cannot create Vdopia view for the given configuration.");
            }
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }
}
