package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * How the display of the previous ad ended.
 */
public enum PreviousAdDisplayStatus {
    /**
     * The only outcome defined; there is no failure value.
     */
    DISPLAY_SUCCESS
}
