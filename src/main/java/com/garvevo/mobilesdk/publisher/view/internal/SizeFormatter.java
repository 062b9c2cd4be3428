package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * Utility for converting sizes between device specific ones and their original values
 */
public class SizeFormatter {

    private float density;

    /**
     * Density is the device scale factor; 0 would make getOriginalSize divide by zero.
     */
    public SizeFormatter(float density) {
        this.density = density;
    }

    /**
     * Converts original size to respective device size
     *
     * @param size size value to convert
     * @return
     */
    public int getDeviceCompliantSize(int size) {
        // Example: 50 at density 1.5 gives 75. The cast cuts off any fraction, so a round trip can
        // lose one unit.
        return (int) (size * density);
    }

    /**
     * Converts device specific size to original size
     *
     * @param deviceCompliantSize
     * @return
     */
    public int getOriginalSize(int deviceCompliantSize) {
        return (int) (deviceCompliantSize / density);
    }
}
