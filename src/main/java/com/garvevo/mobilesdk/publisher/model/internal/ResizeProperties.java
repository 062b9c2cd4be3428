package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * Properties of an MRAID2 resize request. Width and height are in DIP, -1 meaning the full
 * content size; offsets are in DIP relative to the ad's default position, -99999 meaning none.
 */
public class ResizeProperties {

    /**
     * Where the close area sits on the resized ad.
     */
    public enum CustomClosePosition {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
    }

    private final int width;
    private final int height;
    private final int offsetX;
    private final int offsetY;
    private final CustomClosePosition customClosePosition;
    private final boolean allowOffscreen;

    /**
     * Values are stored unchecked. A width or height of -1 means full content size, and an offset
     * of -99999 means none. Test for these before using the values as sizes.
     */
    public ResizeProperties(int width, int height, int offsetX, int offsetY,
                            CustomClosePosition customClosePosition, boolean allowOffscreen) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.customClosePosition = customClosePosition;
        this.allowOffscreen = allowOffscreen;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public CustomClosePosition getCustomClosePosition() {
        return customClosePosition;
    }

    /**
     * Whether the resized ad may extend past the screen edges.
     */
    public boolean isAllowOffscrean() {
        return allowOffscreen;
    }
}
