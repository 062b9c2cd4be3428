/*
 * Stand-in for the ad SDK core's mediation reporter (the ad serving core is not part of this
 * project). It logs each report instead of sending it to the ad server.
 */
package com.garvevo.mobilesdk.publisher.mediation;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;

public class MediationReporter {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(MediationReporter.class);
    private final String partnerName;

    public MediationReporter(NetworkMonitor networkMonitor, String partnerName) {
        this.partnerName = partnerName;
    }

    public void reportImpression(Context context, BaseAdConfiguration configuration, String deliveryID) {
        LOGGER.i(partnerName + " impression, delivery " + deliveryID);
    }

    public void reportView(Context context, BaseAdConfiguration configuration, String deliveryID) {
        LOGGER.i(partnerName + " view, delivery " + deliveryID);
    }

    public void reportError(Context context, BaseAdConfiguration configuration, String deliveryID) {
        LOGGER.i(partnerName + " error, delivery " + deliveryID);
    }
}
