/*
 * Mutable holder of the AdMob settings that the plugin and both AdMob views read: the ad unit id,
 * the banner size, the request passed to loadAd, and a flag that makes loading report failure.
 */
package com.garvevo.mobilesdk.publisher.mediation.admob;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;

public class AdmobConfiguration {
    /**
     * When true, the interstitial view fails before sending any request, while the inline view
     * fails only after its first ad arrives.
     */
    private boolean failLoad = false;
    private AdSize adSize;
    /**
     * Created once per configuration and exposed without a setter, so callers customise the
     * returned instance.
     */
    private AdRequest adRequest = new AdRequest();
    private String adUnitId;
    
    public boolean isFailLoad() {
        return failLoad;
    }
    
    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }
    
    public AdSize getAdSize() {
        return adSize;
    }
    
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
