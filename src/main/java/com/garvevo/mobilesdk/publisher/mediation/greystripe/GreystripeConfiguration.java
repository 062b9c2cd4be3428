/*
 * Holds the Greystripe mediation settings: the application id, which the plugin requires before it
 * initializes the SDK, and a failLoad flag that makes both views report a load failure instead of
 * an ad.
 */
package com.garvevo.mobilesdk.publisher.mediation.greystripe;

public class GreystripeConfiguration {
    private boolean failLoad = false;
    private String applicationId;

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
