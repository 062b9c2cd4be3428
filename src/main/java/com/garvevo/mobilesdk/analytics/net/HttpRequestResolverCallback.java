/*
 * Receives the outcome of one resolver request, called on a pool thread.
 */
package com.garvevo.mobilesdk.analytics.net;

import java.util.Date;

public interface HttpRequestResolverCallback {

	public abstract void onSuccess(String urlAddress, String bodyRequest, String response);

	public abstract void onFailure(String urlAddress, String bodyRequest, Throwable throwable, Date retryAfter);

}
