package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.View;
import android.view.ViewGroup;

/**
 * An MRAID view lifted into a resized state that can be closed again.
 */
public interface Resizable {

    View getMraidView();

    /**
     * Restores the size before the resize and returns it.
     */
    ViewGroup.LayoutParams closeResize();

    /**
     * Throws ResizeException when the resize cannot be kept in the new orientation.
     */
    void onOrientationChanged(int orientation) throws ResizeException;
}
