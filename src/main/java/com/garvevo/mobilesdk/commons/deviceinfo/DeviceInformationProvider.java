package com.garvevo.mobilesdk.commons.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;

/**
 * This is a utility class which provides device parameters such as the screen
 * width/height and screen density, the device's manufacturer and model and the carrier that
 * the device is connected to.
 *
 */
public class DeviceInformationProvider {

	/**
	 * Used to access the screen metrics in the width/height reading methods.
	 */
	private Context context;

	/**
	 * Width of the screen in pixels.
	 */
	private int screenWidth;

	/**
	 * Height of the screen in pixels.
	 */
	private int screenHeight;

	/**
	 * Density of the screen
	 */
	private float screenDensity;

	/**
	 * The device manufacturer
	 */
	private String deviceManufacturer;

	/**
	 * The model of the device
	 */
	private String deviceModel;

	/**
	 * the device os
	 */
	private String deviceOS;

	/**
	 * Source for getDeviceId; its id is cached across all instances.
	 */
	private DeviceIDProvider deviceIdManager;

	/**
	 * Network Monitor
	 */
	private NetworkMonitor networkMonitor;

	/**
	 * Create a new device information provider with the given context to access
	 * the sizes.
	 * 
	 * @param context
	 *            The context to get the display metrics from. Activity or
	 *            application context can be passed.
	 * @param networkMonitor
	 *            The monitor providing the network type.
	 */
	public DeviceInformationProvider(Context context,
			NetworkMonitor networkMonitor) {
		super();
		this.context = context;
		// Building the id provider also sets the CryptoService key.
		deviceIdManager = new DeviceIDProvider(context);
		this.networkMonitor = networkMonitor;

		// The passed monitor is started here, so callers need not start it before building this
		// object.
		networkMonitor.startListeningNetworkState();
		// Screen and build values are read once here; the getters return this snapshot.
		initDeviceProperties();
	}

	private void initDeviceProperties() {
		// get screen properties
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Metrics of the default display as they are now, so width and height follow the
		// orientation at construction time and not later rotations.
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.density;

		// Build
		deviceManufacturer = Build.MANUFACTURER;
		deviceModel = Build.MODEL;
		deviceOS = Build.VERSION.RELEASE;
	}

	/**
	 * The current network type
	 * 
	 * @return the network type
	 */
	public String getNetworkType() {
		return networkMonitor.getNetworkType();
	}

	/**
	 * The model, such as "Nexus S".
	 * 
	 * @return The model.
	 */
	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * The manufacturer, such as "Samsung".
	 * 
	 * @return The manufacturer.
	 */
	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	/**
	 * Get the width of the current screen (or activity) in pixels.
	 * 
	 * @return The width in pixels.
	 */
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Get the height of the current screen (or activity) in pixels.
	 * 
	 * @return The height in pixels.
	 */
	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Get the density of the current screen.
	 * 
	 * @return The screen density.
	 */
	public float getScreenDensity() {
		return screenDensity;
	}

	/**
	 * The carrier name of the devices mobile network provider, such as "Vodafone".
	 * @return The name of the carrier provider.
	 */
	public String getCarrier() {
		// Read on every call, unlike the screen and build values.
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getNetworkOperatorName();

		// if there is no carrier to retrieve
		if (carrierName == null) {
			carrierName = "NO_CARRIER";
			SDKLogger.getInstance(DeviceInformationProvider.class).d(
					"No carrier has found!");
		}

		// drop control characters from the carrier name
		StringBuilder carrier = new StringBuilder();
		// Characters of type Character.CONTROL, such as '\n' or '\t', are dropped and all others
		// kept in order. An empty name stays empty.
		for (int i = 0; i < carrierName.length(); i++) {
			char c = carrierName.charAt(i);
			if (Character.getType(c) != Character.CONTROL) {
				carrier.append(c);
			}
		}
		return carrier.toString();
	}

	/**
	 * Returns an internal representation of the devices id.
	 * 
	 * @return the device id
	 */
	public String getDeviceId() {
		return deviceIdManager.getDeviceId();
	}

	/**
	 * Returns the device OS
	 * @return the device OS
	 */
	public String getDeviceOS() {
		return deviceOS;
	}
}
