/*
 * Checked exception that the resolver passes to onFailure when the server answers with a code
 * other than 200. The message carries that code.
 */
package com.garvevo.mobilesdk.analytics.net;

public class HttpRequestResolverException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpRequestResolverException() {
	}

	public HttpRequestResolverException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HttpRequestResolverException(String detailMessage) {
		super(detailMessage);
	}

	public HttpRequestResolverException(Throwable throwable) {
		super(throwable);
	}

}
