package com.garvevo.mobilesdk.publisher.model;

/**
 * The animation an ad is shown with, as named by the ad response.
 */
public class AdAnimation {

    private final String type;

    /**
     * Stored as the ad response names it, without checking.
     */
    public AdAnimation(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
