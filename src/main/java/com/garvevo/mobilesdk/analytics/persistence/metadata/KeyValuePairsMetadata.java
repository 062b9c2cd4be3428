/*
 * Names the key/value pair table and its columns. Each row holds one key and one value, linked to
 * an event by EVENT_ID.
 */
package com.garvevo.mobilesdk.analytics.persistence.metadata;

import android.provider.BaseColumns;

public final class KeyValuePairsMetadata {
	
	public static final String TABLE_NAME = "keyValuePairs";
	
	public static final class Columns implements BaseColumns {
		
		public static final String KEY = "key";
		public static final String VALUE = "value";
		
		public static final String EVENT_ID = "eventId";
		
	}

}
