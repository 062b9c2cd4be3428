/*
 * Flattens an event into the JSON object sent as a request body. Fixed fields come from the event
 * type, its device data and device state, the SDK version and the given user agent. Each event
 * parameter is then added as its own top-level key. The event must have device data and device
 * state set, because both are read without null checks.
 */
package com.garvevo.mobilesdk.analytics.net;

import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.commons.API;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyFactory {

	private static final String SCREEN_WIDTH = "screenWidth";
	private static final String SCREEN_HEIGHT = "screenHeight";
	private static final String SCREEN_DENSITY = "screenDensity";
	private static final String SDK_VERSION = "sdkVersion";
		
	private static final String LONGITUDE = "longitude";
	private static final String LATITUDE = "latitude";
	private static final String NETWORK = "network";
	private static final String CARRIER = "carrier";
	
	private static final String OS_VERSION = "osVersion";
	
	private static final String USER_AGENT = "userAgent";
	private static final String EVENT_TYPE = "metric";
	private static final String APPLICATION_ID = "appId";
	private static final String APPLICATION_VERSION = "appVersion";
	private static final String DEVICE_ID = "deviceId";
	private static final String DEVICE_MANUFACTURER = "deviceManufacturer";
	private static final String DEVICE_MODEL = "deviceModel";
	private static final String OS_NAME = "osName";
	private static final String APPLICATION_ID_SOURCE = "appguidsource";
	private static final String TIMESTAMP = "timestamp";

	/**
	 * Returns a new object on each call and leaves the event unchanged.
	 */
	public JSONObject createBodyContentForEvent(AnalyticsEvent event, String userAgent) throws JSONException {
		JSONObject bodyContent = new JSONObject();
		bodyContent.put(EVENT_TYPE, event.getType().getName());
		bodyContent.put(APPLICATION_ID, event.getDeviceData().getAppId());
		// Always the literal "os", just as osName below is always "Android".
		bodyContent.put(APPLICATION_ID_SOURCE, "os");
		bodyContent.put(APPLICATION_VERSION, event.getDeviceData().getAppVersion());
		bodyContent.put(DEVICE_ID, event.getDeviceData().getDeviceId());
		bodyContent.put(SDK_VERSION, SDKVersionProvider.getSDKVersion(API.ANALYTICS));
		bodyContent.put(OS_NAME, "Android");
		bodyContent.put(OS_VERSION, event.getDeviceData().getDeviceOS());
		bodyContent.put(DEVICE_MANUFACTURER, event.getDeviceData().getDeviceManufacturer());
		bodyContent.put(DEVICE_MODEL, event.getDeviceData().getDeviceModel());

		bodyContent.put(NETWORK, event.getDeviceState().getNetwork());
		bodyContent.put(CARRIER, event.getDeviceState().getCarrier());

		bodyContent.put(SCREEN_WIDTH, event.getDeviceData().getScreenWidth());
		bodyContent.put(SCREEN_HEIGHT, event.getDeviceData().getScreenHeight());
		bodyContent.put(SCREEN_DENSITY, event.getDeviceData().getScreenDensity());

		// Latitude and longitude are added only when the state has a location. Otherwise both keys
		// are absent.
		if (event.getDeviceState().hasLocation()) {
			bodyContent.put(LATITUDE, event.getDeviceState().getLatitude());
			bodyContent.put(LONGITUDE, event.getDeviceState().getLongitude());
		}

		bodyContent.put(TIMESTAMP, event.getTimeStamp());
		bodyContent.put(USER_AGENT, userAgent);

		// Parameters are written last, so a parameter named like a fixed key, such as "timestamp",
		// replaces that field's value.
		Map<String, String> parameters = event.getParameters();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				String value = parameters.get(key);
				// "NaN" or "Infinity" parse as doubles, but JSONObject rejects non-finite numbers
				// with a JSONException, which is not caught here and leaves the method.
				try {
					// Values that parse as numbers are sent as JSON numbers. For example, "3"
					// becomes 3.0, while "abc" and a null value are put as they are.
					bodyContent.put(key, Double.parseDouble(value));
				} catch (NumberFormatException | NullPointerException e) {
					bodyContent.put(key, value);
				}
			}
		}
		return bodyContent;
	}
}
