package com.garvevo.mobilesdk.publisher.vast.model.creatives;

import java.util.List;

/**
 * A VAST NonLinearAds creative: its non-linear variants and how the overlay shows them.
 */
public class NonLinearAds {

    /**
     * Side of the video the overlay is placed on.
     */
    public enum Placement {
        TOP, BOTTOM, LEFT, RIGHT
    }

    /**
     * How the overlay is shown: duration in seconds, placement, margin in percent of the video
     * side, and seconds until the close button shows (-1: no close button).
     */
    public static class NonLinearConfig {

        private final int duration;
        private final Placement placement;
        private final int percentOfMargin;
        private final int secondsUntilDismissible;

        /**
         * Values are stored unchecked. NonLinearCloseButton turns secondsUntilDismissible into
         * milliseconds, so 5 gives 5000. percentOfMargin is a percentage, so 10 on a 640-pixel
         * side gives a 64-pixel margin.
         */
        public NonLinearConfig(int duration, Placement placement, int percentOfMargin, int secondsUntilDismissible) {
            this.duration = duration;
            this.placement = placement;
            this.percentOfMargin = percentOfMargin;
            this.secondsUntilDismissible = secondsUntilDismissible;
        }

        public int getDuration() {
            return duration;
        }

        public Placement getPlacement() {
            return placement;
        }

        public int getPercentOfMargin() {
            return percentOfMargin;
        }

        public int getSecondsUntilDismissible() {
            return secondsUntilDismissible;
        }
    }

    private final List<NonLinear> nonLinears;
    private final NonLinearConfig nonLinearConfig;

    /**
     * Both are kept as given; the list is not copied.
     */
    public NonLinearAds(List<NonLinear> nonLinears, NonLinearConfig nonLinearConfig) {
        this.nonLinears = nonLinears;
        this.nonLinearConfig = nonLinearConfig;
    }

    public List<NonLinear> getNonLinears() {
        return nonLinears;
    }

    public NonLinearConfig getNonLinearConfig() {
        return nonLinearConfig;
    }
}
