/*
 * Holds one lazily built, process-wide set of device and app properties that stay fixed for the
 * session. init fills the single static instance once from the Context, a
 * DeviceInformationProvider built on the given NetworkMonitor, the platform release string and the
 * package's version name. getProperties hands out a fresh field-by-field copy on each call, so
 * callers never reach the shared instance. init must run before any getProperties call.
 */
package com.garvevo.mobilesdk.analytics.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garvevo.mobilesdk.commons.deviceinfo.DeviceInformationProvider;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;

/**
 * Provides constant device properties, which will not change in the session's duration.
 * 
 */
public class DeviceProperties {
	private static final SDKLogger LOGGER = SDKLogger.getInstance(DeviceProperties.class);

	/**
	 * Stays null until the first init call; every getProperties call copies from it.
	 */
	private static DeviceProperties INSTANCE;

	private String deviceId;
	private String deviceManufacturer;
	private String deviceModel;
	private String deviceOS;
	private String appVersion;
	private String appId;
	private float screenDensity;
	private int screenHeight;
	private int screenWidth;

	private DeviceProperties() {

	}

	/**
	 * Looks up this app's own package with flags 0 and returns its versionName. If the package
	 * lookup throws NameNotFoundException, the exception is swallowed and null is returned, so
	 * appVersion can be null.
	 */
	private static String provideApplicationVersion(Context context) {
		String applicationVersion = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			applicationVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return applicationVersion;
	}

	@Override
	public String toString() {
		return "DeviceProperties [deviceId=" + deviceId + ", deviceManufacturer=" + deviceManufacturer
				+ ", deviceModel=" + deviceModel + ", deviceOS=" + deviceOS + ", appVersion=" + appVersion + ", appId="
				+ appId + ", screenDensity=" + screenDensity + ", screenHeight=" + screenHeight + ", screenWidth="
				+ screenWidth + "]";
	}

	/**
	 * Internal method. Initializes the DeviceProperties class with all the values using the provided context.
	 * 
	 * @param context
	 *            the context which is used for retrieving the device configuration
	 * @param networkMonitor
	 *            the network monitor used by the device information provider
	 * 
	 */
	public static void init(Context context, NetworkMonitor networkMonitor) {
		// Only the first call builds the instance; later calls return at once, even with a
		// different context or monitor, so the first values persist.
		if (INSTANCE == null) {
			INSTANCE = new DeviceProperties();
			DeviceInformationProvider deviceInfoProvder = new DeviceInformationProvider(context, networkMonitor);

			INSTANCE.appId = context.getPackageName();
			INSTANCE.deviceId = deviceInfoProvder.getDeviceId();
			INSTANCE.deviceManufacturer = deviceInfoProvder.getDeviceManufacturer();
			INSTANCE.deviceModel = deviceInfoProvder.getDeviceModel();
			// The OS value comes straight from the platform release string rather than from the
			// device information provider.
			INSTANCE.deviceOS = Build.VERSION.RELEASE;
			INSTANCE.appVersion = provideApplicationVersion(context);
			INSTANCE.screenDensity = deviceInfoProvder.getScreenDensity();
			INSTANCE.screenHeight = deviceInfoProvder.getScreenHeight();
			INSTANCE.screenWidth = deviceInfoProvder.getScreenWidth();

			LOGGER.i(DeviceProperties.class.getSimpleName() + " has been initialized.");
		}
	}

	/**
	 * Gets an clone of the actual INSTANCE
	 * 
	 * @return the clone of the current instance
	 */
	public static DeviceProperties getProperties() {

		// Precondition: init must have run, otherwise this throws instead of returning null.
		if (INSTANCE == null)
			throw new IllegalStateException("Please call init() first.");

		// Each call returns a new object, so setDeviceOS or setAppVersion on the result changes
		// only that copy, and the next getProperties call again yields the values set by init.
		DeviceProperties copy = new DeviceProperties();
		copy.appId = INSTANCE.appId;
		copy.deviceId = INSTANCE.deviceId;
		copy.deviceManufacturer = INSTANCE.deviceManufacturer;
		copy.deviceModel = INSTANCE.deviceModel;
		copy.deviceOS = INSTANCE.deviceOS;
		copy.appVersion = INSTANCE.appVersion;
		copy.screenDensity = INSTANCE.screenDensity;
		copy.screenHeight = INSTANCE.screenHeight;
		copy.screenWidth = INSTANCE.screenWidth;

		return copy;
	}

	/**
	 * Callers can only hold copies from getProperties, so this never alters the shared instance.
	 */
	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceOS() {
		return deviceOS;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public float getScreenDensity() {
		return screenDensity;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public String getAppId() {
		return appId;
	}
}
