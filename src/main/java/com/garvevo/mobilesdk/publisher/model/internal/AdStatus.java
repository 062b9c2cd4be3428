package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * State of an ad view's content as the ad container sees it.
 */
public enum AdStatus {
    /**
     * The only value, so getAdStatus can report nothing else.
     */
    SUCCESS
}
