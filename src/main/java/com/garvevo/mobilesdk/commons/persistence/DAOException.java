package com.garvevo.mobilesdk.commons.persistence;

/**
 * A DAO operation failed; the cause is the storage error.
 */
public class DAOException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the storage error as cause, so its stack trace survives.
	 */
	public DAOException(String message, Throwable cause) {
		super(message, cause);
	}
}
