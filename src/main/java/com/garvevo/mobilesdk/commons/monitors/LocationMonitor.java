package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.garvevo.mobilesdk.commons.location.LocationProviderType;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The location monitor reports the receive of a new position to all its
 * registered listeners.
 * 
 */
public class LocationMonitor {
	/**
	 * A listener callback interface which can be implemented to get location
	 * updates and to react to failed location lookups and provider changes.
	 * 
	 */
	public interface LocationMonitorListener {
		/**
		 * When a new location was received.
		 * 
		 * @param location
		 *            the location that has been received
		 */
		public void onLocationReceived(Location location);

		/**
		 * When location lookup failed.
		 */
		public void onLocationFailed();

		/**
		 * When the state of the provider changed, meaning only when it has been
		 * enabled or disabled.
		 * 
		 * @param provider
		 *            provider type whose state changed
		 * @param enabled
		 *            to know if the provider is now enabled or not
		 */
		public void onProviderStateChanged(LocationProviderType provider,
				boolean enabled);
	}

	private static final SDKLogger LOGGER = SDKLogger
			.getInstance(LocationMonitor.class);

	final int INTERVAL = 1000;

	/**
	 * Indicates whether the app has a location permission.
	 */
	private boolean allowLocationServices = false;

	/**
	 * A flag to indicate if we have already registered our providers.
	 */
	private boolean isRegistered = false;

	/**
	 * A flag indicating if we have destroyed our monitor. If yes do not
	 * register.
	 */
	private boolean isDestroyed = false;

	/**
	 * Stores the most recently received location.
	 */
	private static Location lastKnownLocation = null;

	/**
	 * The all registered listeners for location events.
	 */
	private Set<LocationMonitorListener> listeners = new CopyOnWriteArraySet<LocationMonitorListener>();

	/**
	 * Passes each event to every registered listener. The copy-on-write set lets listeners be
	 * added or removed while events are delivered.
	 */
	private LocationMonitorListener proxy = new LocationMonitorListener() {

		@Override
		public void onProviderStateChanged(LocationProviderType provider,
				boolean enabled) {
			for (LocationMonitorListener l : listeners) {
				l.onProviderStateChanged(provider, enabled);
			}
		}

		@Override
		public void onLocationReceived(Location location) {
			for (LocationMonitorListener l : listeners) {
				l.onLocationReceived(location);
			}
		}

		@Override
		public void onLocationFailed() {
			for (LocationMonitorListener l : listeners) {
				l.onLocationFailed();
			}
		}
	};

	/**
	 * The manager used to set up the location listeners and receive access to
	 * the device locations.
	 */
	private LocationManager locationManager;

	/**
	 * The GPS provider listener.
	 */
	private LocListener gpsLocationListener;

	/**
	 * The network provider listener.
	 */
	private LocListener networkLocationListener;

	/**
	 * Internal implementation of the {@link LocationListener} acting as a
	 * delegate and passing the messages to its {@link #proxy}.
	 * 
	 */
	private class LocListener implements LocationListener {

		private String provider;

		private LocListener(String provider) {
			super();
			this.provider = provider;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Listeners are told before the cached fix is updated, so getLastKnownLocation called
			// from a listener still returns the previous one.
			proxy.onLocationReceived(location);
			lastKnownLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Any provider name without "gps" is reported as NETWORK.
			if (provider.contains("gps")) {
				proxy.onProviderStateChanged(LocationProviderType.GPS, false);
			} else {
				proxy.onProviderStateChanged(LocationProviderType.NETWORK, false);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (provider.contains("gps")) {
				proxy.onProviderStateChanged(LocationProviderType.GPS, true);
			} else {
				proxy.onProviderStateChanged(LocationProviderType.NETWORK, true);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only OUT_OF_SERVICE is reported; other status changes are ignored.
			if (status == LocationProvider.OUT_OF_SERVICE) {
				proxy.onLocationFailed();
			}
		}

		public void start() {
			try {
				// Zero minimum time and distance, so every fix the provider delivers is forwarded.
				// With no manager, because no permission was found, this does nothing.
				if (locationManager != null)
					locationManager.requestLocationUpdates(provider, 0, 0, this);
			} catch (IllegalArgumentException e) {
				LOGGER.w("Provider " + provider
						+ " not existent on this device.");
			}
		}

		public void stop() {
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Creates the location monitor using the system {@link LocationManager}
	 */
	public LocationMonitor(Context context) {
		super();

		// Both flags are still false in a new instance, so this block always runs.
		if (!isRegistered && !isDestroyed) {
			boolean hasFineLocationPermission = hasFineLocationPermission(context);
			boolean hasCoarseLocationPermission = hasCoarseLocationPermission(context);

			// Location services are allowed if either permission is granted.
			if (!(hasFineLocationPermission || hasCoarseLocationPermission)) {
				allowLocationServices = false;
				LOGGER.w("Locations can not be provided to the ad container without the ACCESS_FINE_LOCATION permission.");
			} else {
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);

				// Define a listener that responds to location updates
				if (hasFineLocationPermission
						&& locationManager
								.getProvider(LocationManager.GPS_PROVIDER) != null) {
					// The GPS listener needs the fine permission and a GPS provider on the device.
					gpsLocationListener = new LocListener(
							LocationManager.GPS_PROVIDER);
				}

				if (hasCoarseLocationPermission
						&& locationManager
								.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
					// The network listener needs the coarse permission and a network provider on
					// the device.
					networkLocationListener = new LocListener(
							LocationManager.NETWORK_PROVIDER);
				}

				// True once a permission is granted, even if neither provider exists.
				allowLocationServices = true;
			}
		}
	}

	/**
	 * Check if our app has the fine location permission (GPS) or not.
	 * 
	 * @param context
	 *            activity or application context
	 * @return true if the app has the fine location permission, false otherwise
	 */
	private boolean hasFineLocationPermission(Context context) {
		// Checks the manifest grant for this package through PackageManager.
		String applicationPackage = context.getPackageName();
		return context.getPackageManager().checkPermission(
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				applicationPackage) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Check if our app has the coarse location permission (Network Provider) or
	 * not.
	 * 
	 * @param context
	 *            activity or application context
	 * @return true if the app has the coarse location permission, false
	 *         otherwise
	 */
	private boolean hasCoarseLocationPermission(Context context) {
		String applicationPackage = context.getPackageName();
		return context.getPackageManager().checkPermission(
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				applicationPackage) == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * Adds a new listener to the monitor.
	 * 
	 * @param listener
	 *            the {@link LocationMonitorListener} that will be informed
	 *            about location.
	 */
	public void registerListener(LocationMonitorListener listener) {
		// Registering starts the providers. After stopMonitor new listeners are ignored, and the
		// set keeps a duplicate listener only once.
		if (!isDestroyed) {
			startMonitor();
			listeners.add(listener);
		}
	}

	/**
	 * Checks if location services are currently available
	 * 
	 * @return true if available, false if permission is denied
	 */
	public boolean areLocationServicesAvailable() {
		return allowLocationServices;
	}

	/**
	 * Removes a registered listener if the listener was registered for this
	 * monitor.
	 * 
	 * @param listener
	 *            the {@link LocationMonitorListener} you wish to remove
	 */
	public void removeListener(LocationMonitorListener listener) {
		// Providers keep running after the last listener is removed; only stopMonitor stops them.
		listeners.remove(listener);
	}

	/**
	 * Requests location updates from all available
	 * {@link LocationProvider}s.
	 */
	public synchronized void startMonitor() {
		try {
			// isRegistered becomes true if any provider listener exists, even when its start only
			// logged a missing provider.
			if (gpsLocationListener != null) {
				// Called on every registerListener; requesting again with the same listener
				// replaces its earlier request.
				gpsLocationListener.start();
				isRegistered = true;
			}

			if (networkLocationListener != null) {
				networkLocationListener.start();
				isRegistered = true;
			}

			if (isRegistered) {
				LOGGER.d("LocationMonitor started.");
			}
		} catch (Exception e) {
			LOGGER.w("Exception in LocationMonitor.", e);
		}
	}

	/**
	 * Remove the listener again from the providers.
	 */
	public synchronized void stopMonitor() {
		try {
			// Set before the check, so a monitor that never started also refuses later
			// registrations.
			isDestroyed = true;
			if (!isRegistered) {
				return;
			}

			isRegistered = false;

			if (gpsLocationListener != null) {
				gpsLocationListener.stop();
			}

			if (networkLocationListener != null) {
				networkLocationListener.stop();
			}

			LOGGER.d("LocationMonitor stopped.");
		} catch (Exception e) {
			LOGGER.w("Exception in LocationMonitor.", e);
		}
	}

	/**
	 * Gets the last location that has been received.
	 * 
	 * @return The location that has been received.
	 */
	public Location getLastKnownLocation() {
		// Falls back to the network provider's cached fix only while nothing has been stored. The
		// result goes into the static field shared by all instances.
		if (lastKnownLocation == null
				&& locationManager != null
				&& locationManager
						.getProvider(LocationManager.NETWORK_PROVIDER) != null)
			lastKnownLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// May be null when no fix was received and the provider has no cached one.
		return lastKnownLocation;
	}

	/**
	 * Starts location updates from the network provider.
	 */
	public void startNetworkLocation() {
		// Builds the network listener if the constructor did not, then starts it. isDestroyed is
		// not checked here, and start does nothing without a location manager.
		if (networkLocationListener == null) {
			networkLocationListener = new LocListener(
					LocationManager.NETWORK_PROVIDER);
		}
		networkLocationListener.start();
		// Marked as startMonitor does, so stopMonitor removes these updates too.
		isRegistered = locationManager != null;
	}
}
