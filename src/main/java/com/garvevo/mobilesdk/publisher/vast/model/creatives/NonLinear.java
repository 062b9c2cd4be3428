/*
 * An immutable description of one non-linear creative: its size, the static resource it shows, and
 * its click-through target.
 */
package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;

/**
 * One non-linear creative; width and height are in DIP.
 */
public class NonLinear {

    private final int width;
    private final int height;
    private final StaticResource resource;
    private final String nonLinearClickThrough;

    /**
     * The arguments are stored as given, without checks.
     */
    public NonLinear(int width, int height, StaticResource resource, String nonLinearClickThrough) {
        this.width = width;
        this.height = height;
        this.resource = resource;
        this.nonLinearClickThrough = nonLinearClickThrough;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public StaticResource getResource() {
        return resource;
    }

    /**
     * Returned as stored, so it may be null if null was passed to the constructor.
     */
    public String getNonLinearClickThrough() {
        return nonLinearClickThrough;
    }
}
