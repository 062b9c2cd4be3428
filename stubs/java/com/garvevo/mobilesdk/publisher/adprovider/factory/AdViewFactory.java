/*
 * Stand-in for the ad SDK core's ad view factory (the ad serving core is not part of this
 * project). It only remembers the last ad a plugin built a view for.
 */
package com.garvevo.mobilesdk.publisher.adprovider.factory;

import com.garvevo.mobilesdk.publisher.model.internal.Ad;

public class AdViewFactory {

    Ad lastAd;

    public Ad getLastAd() {
        return lastAd;
    }
}
