/*
 * Mediation plugin that builds the AdMob view for an ad. It first requires an AdMob configuration
 * and an ad unit id, then picks a banner or an interstitial by placement type. Every failure
 * reaches the caller as an AdViewFactoryException, whether it is a missing setting, an unsupported
 * placement, a context that is not an Activity, or an exception from a view constructor.
 */
package com.garvevo.mobilesdk.publisher.mediation.admob.internal;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

public class AdmobPlugin extends MediationPlugin {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AdmobPlugin.class);
    
    public AdmobPlugin(AdViewFactory adViewFactory) {
        super(adViewFactory);
    }

    /**
     * The context is cast to Activity, so it must be one; the views need it to post loads to the
     * UI thread.
     */
    @Override
    public AdView buildAdView(Context context, Ad ad, BaseAdConfiguration adConfiguration, DeviceMonitors deviceMonitors, 
                              Controller.Dimensions currentAdSize) throws AdViewFactoryException {
        AdmobConfiguration admobConfiguration = adConfiguration.getAdmobConfiguration();
        // These checks sit outside the try, so their exceptions keep their own message and are not
        // wrapped.
        if (admobConfiguration == null) {
            LOGGER.e("Can't create Admob Ad: There is no Admob Configuration available.");
            throw new AdViewFactoryException("There is no Admob Configuration available.");
        }
        if (admobConfiguration.getAdUnitId() == null) {
            LOGGER.e("Can't create Admob Ad: There is no ad-unit-id defined for Admob ads.");
            throw new AdViewFactoryException("There is no ad-unit-id defined for Admob ads.");
        }
        try {
            AdView adView = null;
            // INLINE builds a banner using the configured AdSize, INTERSTITIAL builds the
            // full-screen view, and any other placement is rejected.
            switch (adConfiguration.getPlacementType()) {
            case INLINE:
                adView = new AdmobView((Activity) context, adConfiguration, ad, deviceMonitors.getNetworkMonitor());
                break;
            case INTERSTITIAL:
                adView = new AdmobInterstitialView((Activity) context, adConfiguration, ad, deviceMonitors.getNetworkMonitor());
                break;
            default:
                // This exception is caught just below and becomes the cause of a new
                // AdViewFactoryException.
                throw new AdViewFactoryException("Cannot create Admob view for the given configuration.");
            }
            return adView;
        } catch (Exception e) {
            throw new AdViewFactoryException(e);
        }
    }
}
