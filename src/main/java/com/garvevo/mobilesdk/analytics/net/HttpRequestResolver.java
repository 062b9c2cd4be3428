/*
 * Runs HTTP GET and POST requests off the caller's thread. Each request is wrapped in a task and
 * queued on a pool of three threads, which opens a JSON connection, reads the reply and reports to
 * the callback on that pool thread. A 200 reply passes its body to onSuccess. Any other code or
 * any throwable goes to onFailure, and only a non-200 reply can carry a Retry-After date.
 */
package com.garvevo.mobilesdk.analytics.net;

import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestResolver {

	private static final int THREAD_POOL_SIZE = 3;
	private static final SDKLogger LOGGER = SDKLogger.getInstance(HttpRequestResolver.class);
	private static final int HTTP_OK = 200;
	/**
	 * Static, so request numbers in log lines count across all resolver instances.
	 */
	private static int requestCounter = 1;
	private ExecutorService throttlingEngine;
	
	public HttpRequestResolver() {
		super();
		// Fixed size: extra requests wait in the pool's queue until one of the three threads is
		// free.
		throttlingEngine = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
	}

	public void doHttpGet(String urlAddress, final HttpRequestResolverCallback callback) {
		doHttpRequest("GET", urlAddress, null, callback);
	}
	
	public void doHttpPost(String urlAddress, String body, final HttpRequestResolverCallback callback) {
		doHttpRequest("POST", urlAddress, body, callback);
	}

	private void doHttpRequest(final String httpMethod, final String urlAddress, final String body, final HttpRequestResolverCallback callback) {
		// The id only tags this request's log lines.
		final int requestId = requestCounter++;

		final String requestLog = "HTTP " + httpMethod + " @ " + urlAddress + (body != null ? (" content: " + body) : "");

		SafeRunnable httpRequestRunnable = new SafeRunnable() {
			
			@Override
			public void safeRun() {
				HttpURLConnection conn = null;
				try {
					LOGGER.d("RQ" + requestId + " - Executing http request: " + requestLog);

					HttpURLConnectionBuilder builder = new HttpURLConnectionBuilder();
					Map<String, String> requestHeaders = new HashMap<String, String>();
					requestHeaders.put("Content-Type", "application/json");
					requestHeaders.put("Accept", "application/json");
					// Body bytes use the platform default charset. GET passes a null body.
					conn = builder.setURL(urlAddress).setRequestMethod(httpMethod).setRequestBody(body != null ? body.getBytes() : null).addHeaders(requestHeaders).build();

					conn.connect();
					String responseBody = null;
					int responseCode = conn.getResponseCode();
					String responseMessage = conn.getResponseMessage();

					// Only exactly 200 counts as success, so 201 or 204 go to onFailure.
					if (responseCode == HTTP_OK) {
						responseBody = IOUtils.toString(conn.getInputStream());
						LOGGER.d("RQ" + requestId + " - Received response: HTTP" + responseCode + (responseMessage != null ? (": " + responseMessage) : ""));
						LOGGER.v("RQ" + requestId + " - Received response: HTTP" + responseCode + (responseMessage != null ? (": " + responseMessage) : "")
								+ (responseBody != null ? (" content: " + responseBody) : ""));
						// onSuccess runs inside the try, so if it throws, the catch below also
						// calls onFailure for the same request.
						callback.onSuccess(urlAddress, body, responseBody);
					} else {
						Map<String, List<String>> headers = conn.getHeaderFields();
						Date retryAfter = null;
						// Header names are case-insensitive in HTTP (servers may send "Retry-after"
						// or "retry-after"). Only the first Retry-After value is used. A past or
						// unparseable value leaves retryAfter null.
						for (String currentKey : headers.keySet()) {
							if ("Retry-After".equalsIgnoreCase(currentKey)) {
								List<String> retryAfterValues = headers.get(currentKey);
								if (retryAfterValues.size() > 0) {
									retryAfter = HttpDateFactory.createDate(retryAfterValues.get(0), System.currentTimeMillis());
								}
							}
						}
						// retryAfter stays null when no Retry-After header is present.
						callback.onFailure(urlAddress, body, new HttpRequestResolverException("Server response code = " + responseCode), retryAfter);
					}
				} catch (Throwable e) {
					// Covers connection and read errors as well as errors thrown by the callbacks.
					// No retry date is given.
					callback.onFailure(urlAddress, body, e, null);
				} finally {
					if (conn != null) {
						// Runs on every path and releases the connection after success or failure.
						conn.disconnect();
					}
				}
			}
		};
	
		this.throttlingEngine.execute(httpRequestRunnable);
	}
}
