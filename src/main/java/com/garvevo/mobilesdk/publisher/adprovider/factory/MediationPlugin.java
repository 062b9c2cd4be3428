/*
 * Decides, for a mediated ad, whether the ad view already on screen can stay instead of a new one
 * being built. build compares the incoming ad with the factory's last ad. If they match, it
 * signals a keep to the callback. Otherwise it hands everything to the parent class's build.
 */
package com.garvevo.mobilesdk.publisher.adprovider.factory;

import android.content.Context;

import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.AdProvider;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

/**
 * Abstract plugin for mediated ads. Keeps the previous ad when it came from the same mediation partner and was
 * displayed successfully.
 * 
 * 
 */
public abstract class MediationPlugin extends AdViewFactoryPlugin {

    /**
     * Creates MediationPlugin with ad view factory.
     * 
     * @param factory
     *            AdViewFactory
     */
    public MediationPlugin(final AdViewFactory factory) {
        super(factory);
    }

    @Override
    public void build(final AdProvider.OnAdCallback callback, final Context context, final Ad ad,
            final BaseAdConfiguration configuration, final DeviceMonitors monitors, final Controller.Dimensions dimensions,
            final PreviousAdDisplayStatus previousAdResult) {
        Ad lastDisplayedAd = getFactory().getLastAd();
        // All four checks must pass. The null check runs first, so there is no earlier ad to
        // compare with on the first call. The incoming ad's partner id must be non-null, since
        // equals is called on it.
        if (lastDisplayedAd != null && ad.getMediationPartnerId().equals(lastDisplayedAd.getMediationPartnerId())

                && ad.getMediationPartnerId().isKeepEnabled() && PreviousAdDisplayStatus.DISPLAY_SUCCESS.equals(previousAdResult)) {
            // The callback receives the incoming ad, not lastDisplayedAd. No view is built on this
            // path.
            callback.onKeep(ad);
        } else {
            // Example: same partner with keeping enabled, but the previous status is not
            // DISPLAY_SUCCESS, so a fresh build still happens here.
            super.build(callback, context, ad, configuration, monitors, dimensions, previousAdResult);
        }
    }

    /**
     * Redeclared abstract so each mediation subclass must supply its own view construction.
     */
    @Override
    protected abstract AdView buildAdView(final Context context, final Ad ad, final BaseAdConfiguration configuration,
            final DeviceMonitors monitors, final Controller.Dimensions dimensions) throws AdViewFactoryException;
}
