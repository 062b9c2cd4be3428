package com.garvevo.mobilesdk.publisher.vast.model;

import java.util.List;

/**
 * A VAST ad with its inline part.
 */
public class Ad {

    /**
     * The inline part of a VAST ad: its creatives, in document order.
     */
    public static class InLine {

        private final List<Object> creatives;

        /**
         * The list is kept, not copied, so later changes by the caller show through getCreatives.
         */
        public InLine(List<Object> creatives) {
            this.creatives = creatives;
        }

        public List<Object> getCreatives() {
            return creatives;
        }
    }

    private final InLine inLine;

    public Ad(InLine inLine) {
        this.inLine = inLine;
    }

    public InLine getInLine() {
        return inLine;
    }
}
