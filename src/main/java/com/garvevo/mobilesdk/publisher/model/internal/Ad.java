package com.garvevo.mobilesdk.publisher.model.internal;

import com.garvevo.mobilesdk.publisher.model.AdAnimation;

import java.util.Map;

/**
 * One delivered mediated ad: the partner that serves it, its delivery id, and the refresh interval
 * and animation that the ad response carries in the headers named by {@link AdHeaders}.
 */
public class Ad {

    private final MediationPartnerId mediationPartnerId;
    private final String deliveryID;
    /**
     * An Integer that is never null, since the constructor falls back to 0.
     */
    private final Integer refreshInterval;
    private final AdAnimation animation;

    /**
     * @param headers
     *            the ad response headers; without a refresh interval header the interval is 0 (no
     *            refresh), without an animation header there is no animation
     */
    public Ad(MediationPartnerId mediationPartnerId, String deliveryID, Map<String, String> headers) {
        this.mediationPartnerId = mediationPartnerId;
        this.deliveryID = deliveryID;
        // headers must not be null.
        String interval = headers.get(AdHeaders.REFRESH_INTERVAL.getHTTPHeaderName());
        // A numeric header such as "30" gives 30, and a missing header gives 0. A non-numeric
        // value throws NumberFormatException from this constructor.
        this.refreshInterval = interval == null ? 0 : Integer.valueOf(interval);
        String animationType = headers.get(AdHeaders.ANIMATION_TYPE.getHTTPHeaderName());
        this.animation = animationType == null ? null : new AdAnimation(animationType);
    }

    public MediationPartnerId getMediationPartnerId() {
        return mediationPartnerId;
    }

    public String getDeliveryID() {
        return deliveryID;
    }

    public Integer getRefreshInterval() {
        return refreshInterval;
    }

    public AdAnimation getAnimation() {
        return animation;
    }
}
