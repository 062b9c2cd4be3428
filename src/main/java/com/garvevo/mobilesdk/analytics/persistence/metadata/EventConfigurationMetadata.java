/*
 * Names the event configuration table and its columns. Each row links to one analytics event
 * through EVENT_ID, the column its lookups and deletes filter on. _ID comes from BaseColumns.
 */
package com.garvevo.mobilesdk.analytics.persistence.metadata;

import android.provider.BaseColumns;

public final class EventConfigurationMetadata {
	
	public static final String TABLE_NAME = "eventConfigurations";
	
	public static final class Columns implements BaseColumns {
		
		public static final String SCHEME = "scheme";
		
		public static final String DOMAIN = "domain";

		public static final String PORT = "port";
		
		public static final String ALLOW_LOCATION = "allowLocation";
		
		public static final String EVENT_ID = "eventId";
		
	}

}
