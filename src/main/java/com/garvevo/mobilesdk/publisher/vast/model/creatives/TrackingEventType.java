package com.garvevo.mobilesdk.publisher.vast.model.creatives;

/**
 * VAST tracking events, named as in the VAST document.
 */
public enum TrackingEventType {
    /**
     * The lower-case names match the document text exactly, so renaming one breaks matching by
     * name.
     */
    creativeView, start, firstQuartile, midpoint, thirdQuartile, complete, close
}
