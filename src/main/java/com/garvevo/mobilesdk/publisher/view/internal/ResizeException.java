package com.garvevo.mobilesdk.publisher.view.internal;

/**
 * Thrown when a resize cannot be applied, e.g. because it exceeds the allowed size.
 */
public class ResizeException extends Exception {

    /**
     * The message says why the resize was refused.
     */
    public ResizeException(String message) {
        super(message);
    }
}
