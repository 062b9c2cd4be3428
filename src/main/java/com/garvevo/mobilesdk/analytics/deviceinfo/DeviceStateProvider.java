package com.garvevo.mobilesdk.analytics.deviceinfo;

import android.content.Context;
import android.location.Location;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.location.LocationProvider;
import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;

/**
 * 
 * Provides a {@link DeviceState} based on the last known device state.
 * 
 *
 */
public class DeviceStateProvider {

	private final LocationProvider locationProvider;
	private final DeviceInformationProvider deviceInformationProvider;

	/**
	 * 
	 * @param ctx
	 *            application context {@link Context}
	 * @param conf
	 *            {@link GarvevoMobileAnalyticsConfiguration}
	 * @param deviceMonitors
	 *            {@link DeviceMonitors}
	 */
	public DeviceStateProvider(final Context ctx, final GarvevoMobileAnalyticsConfiguration conf,
			final DeviceMonitors deviceMonitors) {
		this.locationProvider = new LocationProvider(conf, deviceMonitors.getLocationMonitor());
		this.deviceInformationProvider = new DeviceInformationProvider(ctx, deviceMonitors.getNetworkMonitor());
	}

	/**
	 * Gets the current state of the device.
	 * 
	 * @return the device state
	 */
	public DeviceState getCurrentState() {
		// The location comes from the location provider, which holds the current configuration;
		// the network and carrier values are read fresh on each call.
		Location location = locationProvider.getLocation();

		if (location != null) {
			return new DeviceState(deviceInformationProvider.getNetworkType(), deviceInformationProvider.getCarrier(),
					true, location.getLongitude(), location.getLatitude());
		} else {
			// With no fix, hasLocation is false and both coordinates are 999, outside valid degree
			// ranges, so readers must test hasLocation first.
			return new DeviceState(deviceInformationProvider.getNetworkType(), deviceInformationProvider.getCarrier(),
					false, 999, 999);
		}
	}

	/**
	 * Set configuration to the objects needing it
	 * 
	 * @param config
	 *            the new analytics configuration
	 */
	public void setConfiguration(GarvevoMobileAnalyticsConfiguration config) {
		// Only the location provider takes the new configuration; the device information provider
		// has none to update.
		locationProvider.setConfiguration(config);
	}

}
