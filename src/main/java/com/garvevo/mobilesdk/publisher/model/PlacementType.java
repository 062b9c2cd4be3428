package com.garvevo.mobilesdk.publisher.model;

/**
 * Where an ad is placed: in the layout (banner) or over the whole screen.
 */
public enum PlacementType {
    /**
     * INLINE is the default placement of BaseAdConfiguration.
     */
    INLINE, INTERSTITIAL
}
