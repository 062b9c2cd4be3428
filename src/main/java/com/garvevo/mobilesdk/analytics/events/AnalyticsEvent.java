/*
 * Holds one analytics event as a mutable record. The type is fixed at construction and the
 * timestamp is taken then, while the id, parameters, device snapshot and configuration are filled
 * in later through setters. RequestBodyFactory reads the type, device data, device state,
 * timestamp and parameters to build the JSON body, so device data and device state must be set
 * before that call.
 */
package com.garvevo.mobilesdk.analytics.events;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceState;

import java.util.Map;

public class AnalyticsEvent {

	/**
	 * Milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000.
	 */
	public static final long DEFAULT_EXPIRATION_INTERVAL = 604800000; // One week
	private final AnalyticsEventType type;
	private long timeStamp;
	private long id;
	private Map<String, String> parameters;
	private DeviceState deviceState;
	private DeviceProperties deviceData;
	private GarvevoMobileAnalyticsConfiguration configuration;
	
	public AnalyticsEvent(AnalyticsEventType type) {
		super();
		this.type = type;
		// Epoch milliseconds at creation. setTimeStamp can replace it, and the body builder sends
		// whichever value is current.
		this.timeStamp = System.currentTimeMillis();
	}

	public GarvevoMobileAnalyticsConfiguration getConfiguration() {
		return configuration;
	}
	
	public void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
		this.configuration = configuration;
	}
	
	@Override
	public String toString() {
		return "AnalyticsEvent [timeStamp=" + timeStamp + ", type=" + type
				+ ", parameters=" + parameters + ", deviceState=" + deviceState
				+ ", deviceData=" + deviceData + "]";
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public AnalyticsEventType getType() {
		return type;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public DeviceState getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(DeviceState deviceState) {
		this.deviceState = deviceState;
	}

	public DeviceProperties getDeviceData() {
		return deviceData;
	}

	public void setDeviceData(DeviceProperties deviceData) {
		this.deviceData = deviceData;
	}

}
