/*
 * Builds a GarvevoVideoConfiguration from the meta-data entries of the application's own manifest
 * entry. The app name is needed to construct the configuration and falls back to the application
 * label; every other key is read only when a meta-data bundle exists, and a missing key logs a
 * warning and leaves that setting at the configuration's default. Reading garvevo-logging also
 * sets the global SDKLogger level as a side effect, so calling this changes logging for the whole
 * SDK.
 */
package com.garvevo.mobilesdk.publisher.vast.configuration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;

public class GarvevoVideoConfigurationFactory {

	private static final SDKLogger LOGGER = SDKLogger
			.getInstance(GarvevoVideoConfigurationFactory.class);

	private static final String GARVEVO_APPNAME = "garvevo-appname";
	private static final String GARVEVO_LOGGING = "garvevo-logging";
	private static final String GARVEVO_DOMAIN = "garvevo-domain";
	private static final String GARVEVO_NETWORK_ID = "garvevo-network-id";
	private static final String GARVEVO_SUBNETWORK_ID = "garvevo-subnetwork-id";
	private static final String GARVEVO_OPEN_LANDING_PAGES_THROUGH_BROWSER =
	    "garvevo-open-landing-pages-through-browser";

	/**
	 * Throws IllegalStateException if the package's own ApplicationInfo cannot be found; otherwise
	 * it returns a configuration even when the manifest has no meta-data at all.
	 */
	public static GarvevoVideoConfiguration createConfiguration(Context context) {
		ApplicationInfo ai;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot read the application metadata from the Android Manifest file.");
        }
        Bundle metaData = ai.metaData;
        // A null bundle means the manifest declares no meta-data, so the app name is treated as
        // absent and the whole block below is skipped.
        String appName = metaData != null ? metaData.getString(GARVEVO_APPNAME) : null;
        if(appName == null) {
            // Falls back to the application label when garvevo-appname is absent.
            appName = context.getPackageManager().getApplicationLabel(ai).toString();
            if(appName != null){
                LOGGER.w("Using the label of the application for the garvevo-appname. To override this, please provide a value in the Android Manifest file.");
            }
        }
		GarvevoVideoConfiguration configuration = new GarvevoVideoConfiguration(
				appName);

		if (metaData != null) {
			String logLevelString = metaData.getString(GARVEVO_LOGGING);
			if (logLevelString == null) {
				LOGGER.w("No Log Level was defined in the Android Manifest file. Logs will be turned off.");
			} else {
				try {
					// The value is upper-cased before lookup, so "debug" matches DEBUG; any text
					// that is not an SDKLogLevel constant makes valueOf throw
					// IllegalArgumentException, handled below by switching logging off.
					SDKLogLevel logLevel = SDKLogLevel.valueOf(logLevelString
							.toUpperCase());
					SDKLogger.setLogLevel(logLevel);
				} catch (Exception e) {
					LOGGER.w("Incorrect Log Level ("
							+ logLevelString
							+ ") was defined in the Android Manifest file. Logging will be turned off. ");
					SDKLogger.setLogLevel(SDKLogLevel.OFF);
				}

			}
			String domain = metaData.getString(GARVEVO_DOMAIN);
			if (domain == null) {
				LOGGER.w("Please provide a value for garvevo-domain in the Android Manifest file.");
			} else {
				configuration.setDomain(domain);
			}
			// -1 serves as the absent marker, so a manifest value of exactly -1 counts as missing
			// too; Bundle.getInt also returns the default when the entry is stored as another
			// type, such as a string.
			int networkId = metaData.getInt(GARVEVO_NETWORK_ID, -1);
			if (networkId == -1) {
				LOGGER.w("Please provide a value for garvevo-network-id in the Android Manifest file.");
			} else {
				configuration.setNetworkId(networkId);
			}

			int subnetworkId = metaData.getInt(GARVEVO_SUBNETWORK_ID, -1);
			if (subnetworkId == -1) {
				LOGGER.w("Please provide a value for garvevo-subnetwork-id in the Android Manifest file.");
			} else {
				configuration.setSubnetworkId(subnetworkId);
			}
			
	        // Defaults to true when the key is missing, and unlike the other keys the setter is
	        // called whenever a bundle exists.
	        boolean openLandingPagesThroughBrowser = metaData.getBoolean(GARVEVO_OPEN_LANDING_PAGES_THROUGH_BROWSER, true);
			
            configuration.setOpenLandingPagesThroughBrowser(openLandingPagesThroughBrowser);			
		}
		return configuration;
	}

}
