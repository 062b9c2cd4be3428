package com.garvevo.mobilesdk.publisher.bridge.sizeunit;

/**
 * Units a size can be given in: device pixels or density-independent pixels.
 */
public enum SizeUnitType {
    /**
     * SizeUnit converts only between these two, using the display density.
     */
    PIXEL, DIP
}
