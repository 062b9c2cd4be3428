/*
 * Ties location access to the configuration: applying a configuration starts or stops the monitor,
 * and reads return null while location is disabled.
 */
package com.garvevo.mobilesdk.analytics.location;

import android.location.Location;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.commons.monitors.LocationMonitor;

public class LocationProvider{

	private LocationMonitor locationMonitor;
	private GarvevoMobileAnalyticsConfiguration config;

	public LocationProvider(GarvevoMobileAnalyticsConfiguration config, LocationMonitor locationMonitor) {
		// Assigned before setConfiguration, because that call uses the monitor.
		this.locationMonitor = locationMonitor;
		setConfiguration(config);
	}
	
	public void setConfiguration(GarvevoMobileAnalyticsConfiguration config){
		this.config = config;
		if(config.isLocationEnabled()){
			locationMonitor.startNetworkLocation();
		}else{
			locationMonitor.stopMonitor();
		}
	}

	public Location getLocation() {
		// Checks the config held now, so a later setConfiguration takes effect on the next read.
		if(this.config.isLocationEnabled()){
			return this.locationMonitor.getLastKnownLocation();
		}else{
			return null;
		}
	}

}
