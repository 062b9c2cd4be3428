/*
 * Receives what a non-linear overlay reports.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;

/**
 * Receives what a NonLinearOverlay reports.
 */
public interface NonLinearOverlayCallback {

    /**
     * Each method gets the reporting overlay, so one callback can serve several overlays.
     */
    void onTrackingEvent(TrackingEventType event, NonLinearOverlay overlay);

    void onClose(NonLinearOverlay overlay);

    void onFailed(NonLinearOverlay overlay);

    void onExternalBrowserLaunched(NonLinearOverlay overlay);
}
