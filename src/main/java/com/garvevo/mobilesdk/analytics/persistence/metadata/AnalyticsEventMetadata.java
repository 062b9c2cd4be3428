/*
 * Names the analytics event table and its columns for both the schema and the event DAO's queries.
 * _ID comes from BaseColumns.
 */
package com.garvevo.mobilesdk.analytics.persistence.metadata;

import android.provider.BaseColumns;

public final class AnalyticsEventMetadata {
	
	public static final String TABLE_NAME = "analyticsEvents";
	
	public static final class Columns implements BaseColumns {
		
		public static final String TYPE = "type";
		
		public static final String CREATION_DATE = "creationDate";
		
		public static final String EXPIRATION_DATE = "expirationDate";
		
	}

}
