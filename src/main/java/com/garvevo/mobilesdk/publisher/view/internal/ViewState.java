package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * State of an MRAID view as reported to the ad.
 */
public enum ViewState {
    /**
     * These two are the only states the ad can be told.
     */
    DEFAULT, RESIZED
}
