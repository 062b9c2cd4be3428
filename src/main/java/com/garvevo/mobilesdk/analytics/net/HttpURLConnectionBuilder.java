/*
 * Builds an HttpURLConnection in a single build() call. The setters store the URL, method, body
 * and headers, and each returns the builder so calls can be chained. build() opens the connection,
 * applies the method and headers, and sends the body if one was set.
 */
package com.garvevo.mobilesdk.analytics.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds an HttpURLConnection with the given method and headers; a request body is written
 * before the connection is handed out.
 */
public class HttpURLConnectionBuilder {

	private String url;
	private String requestMethod = "GET";
	private byte[] requestBody;
	/**
	 * Headers from several addHeaders calls are merged, and a later value for a name replaces the
	 * earlier one.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();

	public HttpURLConnectionBuilder setURL(String url) {
		this.url = url;
		return this;
	}

	public HttpURLConnectionBuilder setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}

	public HttpURLConnectionBuilder setRequestBody(byte[] requestBody) {
		this.requestBody = requestBody;
		return this;
	}

	public HttpURLConnectionBuilder addHeaders(Map<String, String> headers) {
		this.headers.putAll(headers);
		return this;
	}

	/**
	 * setURL must have been called first, because the stored URL is parsed here.
	 */
	public HttpURLConnection build() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(requestMethod);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			conn.setRequestProperty(header.getKey(), header.getValue());
		}
		if (requestBody != null) {
			// Output must be enabled before getOutputStream. Opening that stream sends the
			// request, so the method and headers have to be applied before this step.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(requestBody);
			} finally {
				// Closed in finally so the stream is released even when the write fails. The
				// IOException still reaches the caller.
				out.close();
			}
		}
		return conn;
	}
}
