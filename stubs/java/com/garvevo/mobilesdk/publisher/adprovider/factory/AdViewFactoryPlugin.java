/*
 * Stand-in for the ad SDK core's plugin base (the ad serving core is not part of this project).
 * build() asks the plugin for the view and hands it, or the reason it could not be built, to the
 * callback; the factory remembers the ad of each built view.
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

public abstract class AdViewFactoryPlugin {

    private final AdViewFactory factory;

    protected AdViewFactoryPlugin(AdViewFactory factory) {
        this.factory = factory;
    }

    protected AdViewFactory getFactory() {
        return factory;
    }

    public void build(AdProvider.OnAdCallback callback, Context context, Ad ad, BaseAdConfiguration configuration,
            DeviceMonitors monitors, Controller.Dimensions dimensions, PreviousAdDisplayStatus previousAdResult) {
        AdView adView;
        try {
            adView = buildAdView(context, ad, configuration, monitors, dimensions);
        } catch (AdViewFactoryException e) {
            callback.onAdViewFailed(e);
            return;
        }
        factory.lastAd = ad;
        callback.onAdViewBuilt(adView);
    }

    protected abstract AdView buildAdView(Context context, Ad ad, BaseAdConfiguration configuration,
            DeviceMonitors monitors, Controller.Dimensions dimensions) throws AdViewFactoryException;
}
