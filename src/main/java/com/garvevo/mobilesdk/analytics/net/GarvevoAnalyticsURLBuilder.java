package com.garvevo.mobilesdk.analytics.net;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;

public class GarvevoAnalyticsURLBuilder {

	private static final String DEFAULT_PATH = "analytic/event";
	private boolean destroyed = false;
	private StringBuilder urlAddress;
	private String path;

	public GarvevoAnalyticsURLBuilder(GarvevoMobileAnalyticsConfiguration configuration) {
		urlAddress = new StringBuilder();
		urlAddress.append(configuration.getScheme());
		urlAddress.append("://");
		urlAddress.append(configuration.getDomain());
		if (configuration.getPort() > 0) {
			urlAddress.append(":");
			urlAddress.append(configuration.getPort());
		}
	}

	public String buildURL() {
		if (destroyed) {
			throw new IllegalStateException("You can not use buildURL()" + " twice. Please create a new GarvevoAnalyticsURLBuilder instance.");
		}

		if (path != null) {
			urlAddress.append(path);
		}
		destroyed = true;

		return urlAddress.toString();
	}

	public GarvevoAnalyticsURLBuilder appendPath(String path) {
		// Replaces any earlier path rather than adding to it.
		this.path = "/" + path;
		return this;
	}

	public void appendDefaultPath() {
		appendPath(DEFAULT_PATH);
	}

}
