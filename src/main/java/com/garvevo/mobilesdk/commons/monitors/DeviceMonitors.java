/*
 * Bundles six device monitors under one lifecycle: reload builds all six and starts network,
 * storage and orientation watching, and destroy stops all six. The isDestroyed flag gates reload,
 * so a repeat call without a destroy in between builds nothing new. Getters return whatever the
 * last load built, or null for monitors an exception kept from being built.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

public class DeviceMonitors {

	private static final SDKLogger LOGGER = SDKLogger
			.getInstance(DeviceMonitors.class);

	private LocationMonitor locationMonitor;

	private NetworkMonitor networkMonitor;

	private ExternalStorageMonitor externalStorageMonitor;

	private OrientationChangeMonitor orientationChangeMonitor;

	private ScreenEventsMonitor screenEventsMonitor;

	private SensorMonitor sensorMonitor;

	/**
	 * Starts true so the constructor's first reload builds the monitors.
	 */
	private boolean isDestroyed = true;

	/**
	 * Initialize network, storage, orientation monitor and screen events
	 * monitor.
	 * 
	 * @param context
	 *            The context of the activity that instantiates the objects.
	 * */
	public DeviceMonitors(Context context) {
		reload(context);
	}

	public void reload(Context context) {
		if (isDestroyed) {
			try {

				// Cleared before any monitor is built, so a load that fails partway still blocks
				// later reloads until destroy runs.
				isDestroyed = false;
				LOGGER.d("All monitors initializing.");

				networkMonitor = new NetworkMonitor(context);
				networkMonitor.startListeningNetworkState();

				externalStorageMonitor = new ExternalStorageMonitor(context);
				externalStorageMonitor.startWatchingExternalStorage();

				orientationChangeMonitor = new OrientationChangeMonitor(context);
				orientationChangeMonitor.startMonitor();

				// Built without a start call here; LocationMonitor, for one, begins updates only
				// when a listener registers.
				screenEventsMonitor = new ScreenEventsMonitor(context);

				sensorMonitor = new SensorMonitor(context);

				locationMonitor = new LocationMonitor(context);

				LOGGER.d("All monitors initialized.");
			} catch (Exception e) {
				LOGGER.e("Failed to initialize monitors.", e);
			}
		}

	}

	/** Get LocationMonitor */
	public LocationMonitor getLocationMonitor() {
		return locationMonitor;
	}

	/** Get NetworkMonitor */
	public NetworkMonitor getNetworkMonitor() {
		return networkMonitor;
	}

	/** Get ExternalStorageMonitor */
	public ExternalStorageMonitor getExternalStorageMonitor() {
		return externalStorageMonitor;
	}

	/** Get OrientationChangeMonitor. */
	public OrientationChangeMonitor getOrientationChangeMonitor() {
		return orientationChangeMonitor;
	}

	/** Get ScreenEventsMonitor. */
	public ScreenEventsMonitor getScreenEventsMonitor() {
		return screenEventsMonitor;
	}

	/** Get SensorMonitor. */
	public SensorMonitor getSensorMonitor() {
		return sensorMonitor;
	}

	/**
	 * All registered BroadcastReceiver will be unregistered. Make sure to call
	 * this function when the activity is destroyed to avoid mem leaks.
	 */
	public void destroy() {
		try {
			// Set first, so a later reload rebuilds fresh monitors even if a stop below throws.
			isDestroyed = true;
			LOGGER.d("All monitors stopping.");

			// All stops share one try, so an exception from any of them skips the ones after it
			// and is only logged.
			networkMonitor.stopListeningNetworkState();
			externalStorageMonitor.stopWatchingExternalStorage();
			orientationChangeMonitor.stopMonitor();
			screenEventsMonitor.stopMonitor();
			sensorMonitor.stopMonitors();
			locationMonitor.stopMonitor();

			LOGGER.d("All monitors stopped.");
		} catch (Exception e) {
			LOGGER.e("Failed to destroy monitors.", e);
		}
	}
}
