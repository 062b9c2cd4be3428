/*
 * Settings that VdopiaBannerAd hands to VdopiaKernel.init: a Vdopia key, and a flag that makes
 * each load fail at once without showing a banner.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia;

public class VdopiaConfiguration {

    private boolean failLoad = false;

    private String vdopiaKey;

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }

    public String getVdopiaKey() {
        return vdopiaKey;
    }

    public void setVdopiaKey(String vdopiaKey) {
        this.vdopiaKey = vdopiaKey;
    }
}
