package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * A screen size in pixels. Sizes compare independently of orientation: first by the shorter side,
 * then by the longer side.
 */
public class ScreenSize implements Comparable<ScreenSize> {

    private final int shortSide;
    private final int longSide;

    /**
     * Height and width may come in either order: (640, 360) and (360, 640) keep the same sides and
     * compare as 0.
     */
    public ScreenSize(int height, int width) {
        this.shortSide = Math.min(height, width);
        this.longSide = Math.max(height, width);
    }

    @Override
    public int compareTo(ScreenSize other) {
        // Orientation never decides, since both sides were sorted in the constructor.
        if (shortSide != other.shortSide) {
            return shortSide < other.shortSide ? -1 : 1;
        }
        return longSide < other.longSide ? -1 : (longSide == other.longSide ? 0 : 1);
    }
}
