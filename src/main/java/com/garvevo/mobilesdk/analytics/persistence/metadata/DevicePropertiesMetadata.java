/*
 * Names the device properties table and its columns. Each row is tied to an analytics event by
 * EVENT_ID, which lookups and deletes filter on.
 */
package com.garvevo.mobilesdk.analytics.persistence.metadata;

import android.provider.BaseColumns;

public final class DevicePropertiesMetadata {
	
	public static final String TABLE_NAME = "deviceProperties";
	
	public static final class Columns implements BaseColumns {
		
		public static final String APP_VERSION = "appVersion";
		
		public static final String OS = "os";
		
		public static final String EVENT_ID= "eventId";
		
	}

}
