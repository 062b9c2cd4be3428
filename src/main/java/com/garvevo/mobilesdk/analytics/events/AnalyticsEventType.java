/*
 * Lists the event kinds, each with the short name sent as the "metric" value of the request body.
 */
package com.garvevo.mobilesdk.analytics.events;

public enum AnalyticsEventType {
	APP_DOWNLOADED("install"), APP_START("start"), APP_CLOSE("stop"), APP_CRASH("crash"), REGISTER("registration"), PURCHASE("purchase");

	private final String type;

	private AnalyticsEventType(String eventType) {
		this.type = eventType;
	}

	public String getName() {
		return this.type;
	}
}
