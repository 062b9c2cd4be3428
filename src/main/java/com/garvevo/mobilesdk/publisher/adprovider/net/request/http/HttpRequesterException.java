/*
 * A checked exception for a failed HTTP request that carries a message, a cause, or both.
 */
package com.garvevo.mobilesdk.publisher.adprovider.net.request.http;

/**
 * Thrown when an HTTP request cannot be performed.
 */
public class HttpRequesterException extends Exception {

    public HttpRequesterException(String message) {
        super(message);
    }

    public HttpRequesterException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString(), as with Exception(Throwable).
     */
    public HttpRequesterException(Throwable cause) {
        super(cause);
    }
}
