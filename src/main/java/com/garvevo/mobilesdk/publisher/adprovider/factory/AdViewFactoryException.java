package com.garvevo.mobilesdk.publisher.adprovider.factory;

/**
 * Thrown when an ad view cannot be built for an ad.
 */
public class AdViewFactoryException extends Exception {

    /**
     * For failures that have no underlying exception to carry.
     */
    public AdViewFactoryException(String message) {
        super(message);
    }

    public AdViewFactoryException(Throwable cause) {
        super(cause);
    }
}
