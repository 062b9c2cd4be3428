/*
 * Immutable snapshot of network type, carrier and an optional location, fixed at construction.
 * When hasLocation is false the coordinates hold no real position (the state provider passes 999
 * for both), so callers must check hasLocation before using them.
 */
package com.garvevo.mobilesdk.analytics.deviceinfo;

/**
 * Provides information about the current device state.
 * 
 *
 */
public class DeviceState {

	private final String network;
	private final String carrier;
	private final double longitude;
	private final double latitude;
	private final boolean hasLocation;

	/**
	 * Argument order is longitude before latitude; swapping them compiles silently because both
	 * are doubles.
	 */
	public DeviceState(final String network, final String carrier, boolean hasLocation, final double longitude,
			final double latitude) {

		this.network = network;
		this.carrier = carrier;
		this.hasLocation = hasLocation;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return "DeviceState [network=" + network + ", carrier=" + carrier + ", longitude=" + longitude + ", latitude="
				+ latitude + ", hasLocation=" + hasLocation + "]";
	}

	public double getLatitude() {
		return latitude;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getNetwork() {
		return network;
	}

	public boolean hasLocation() {
		return hasLocation;
	}
}
