package com.garvevo.mobilesdk.commons.crypto;

/**
 * The CryptoException defines that an error occurred during the crypto
 * operation. The corresponding cause is set when the CryptoException is
 * constructed.
 * 
 */
public class CryptoException extends Exception {

	/**
	 * Default Serial-Version-UID
	 */
	private static final long serialVersionUID = 8047399467628711094L;

	/**
	 * Creates a new CryptoException with the given error cause.
	 */
	public CryptoException(Throwable cause) {
		// Only wraps a cause; the message becomes the cause's toString, or null without one.
		super(cause);
	}
}
