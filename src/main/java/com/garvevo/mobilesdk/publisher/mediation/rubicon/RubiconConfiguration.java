/*
 * Holds the partner ad request that the Rubicon view sends on every load, plus a flag that turns
 * received ads into load failures.
 */
package com.garvevo.mobilesdk.publisher.mediation.rubicon;

import com.mobsmith.sdk.MBSAdRequest;

/**
 * Class that contains everything related with a RubiconAdView configuration.
 */

public class RubiconConfiguration {
    // ivars
    private MBSAdRequest request;
    /**
     * Defaults to false; while true, RubiconAdView reports each received ad as a load failure.
     */
    private boolean failLoad = false;

    // public methods
    public RubiconConfiguration(MBSAdRequest request) {
        super();
        this.request = request;
    }

    public MBSAdRequest getMBSAdRequest() {
        return this.request;
    }

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
}
