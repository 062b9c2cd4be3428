/*
 * Holds one size in its unit and converts it when another unit is requested.
 */
package com.garvevo.mobilesdk.publisher.bridge.sizeunit;

import com.garvevo.mobilesdk.publisher.view.internal.SizeFormatter;

/**
 * A size in one unit that can be read in either unit.
 */
public class SizeUnit {

    private final int value;
    private final SizeUnitType type;
    private final SizeFormatter sizeFormatter;

    SizeUnit(int value, SizeUnitType type, SizeFormatter sizeFormatter) {
        this.value = value;
        this.type = type;
        this.sizeFormatter = sizeFormatter;
    }

    public int getValue(SizeUnitType requestedType) {
        // If the requested unit matches, the stored value is returned unchanged. Otherwise a PIXEL
        // request goes through getDeviceCompliantSize and a DIP request through getOriginalSize.
        if (requestedType == type) {
            return value;
        }
        return requestedType == SizeUnitType.PIXEL
                ? sizeFormatter.getDeviceCompliantSize(value)
                : sizeFormatter.getOriginalSize(value);
    }
}
