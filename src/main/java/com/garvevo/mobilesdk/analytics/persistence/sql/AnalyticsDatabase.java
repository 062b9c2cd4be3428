/*
 * Defines the SQLite schema for stored analytics events: one event table plus four tables holding
 * per-event device properties, device state, key/value pairs and configuration. Each of those four
 * links back to the event through an eventId column. As a SQLiteOpenHelper, it is shared by the
 * DAOs, which call getWritableDatabase or getReadableDatabase. On a device without the file, the
 * first such call makes the framework run onCreate, which executes all five CREATE TABLE
 * statements. Closing releases both the helper's own connection and any handle kept from onCreate.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.analytics.persistence.metadata.AnalyticsEventMetadata;
import com.garvevo.mobilesdk.analytics.persistence.metadata.DevicePropertiesMetadata;
import com.garvevo.mobilesdk.analytics.persistence.metadata.EventConfigurationMetadata;
import com.garvevo.mobilesdk.analytics.persistence.metadata.KeyValuePairsMetadata;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

public class AnalyticsDatabase extends SQLiteOpenHelper {
	
	/** A SDKLogger instance */
	private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsDatabase.class);
	
	/**
	 * The framework compares this number with the one stored in the database file to choose
	 * between creating and upgrading the schema.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_NAME = "analytics_events.db";
	
	/**
	 * Creation and expiration dates are integers. The event DAO compares expirationDate with
	 * System.currentTimeMillis() to split valid events from expired ones.
	 */
	private static final String SQL_CREATE_ANALYTICS_EVENTS_TABLE = "CREATE TABLE " + AnalyticsEventMetadata.TABLE_NAME + " " +
			 "(" + AnalyticsEventMetadata.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
             AnalyticsEventMetadata.Columns.TYPE + " TEXT, " + 
             AnalyticsEventMetadata.Columns.CREATION_DATE + " INTEGER, " + 
             AnalyticsEventMetadata.Columns.EXPIRATION_DATE + " INTEGER" +
			 ");";
	
	private static final String SQL_CREATE_DEVICE_PROPERTIES_TABLE = "CREATE TABLE " + DevicePropertiesMetadata.TABLE_NAME + " " + 
			"(" + DevicePropertiesMetadata.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			DevicePropertiesMetadata.Columns.APP_VERSION + " TEXT, " +
			DevicePropertiesMetadata.Columns.OS + " TEXT, " + 
			DevicePropertiesMetadata.Columns.EVENT_ID + " LONG" +
			");";
	
	/**
	 * Table and column names here are literals rather than metadata constants, so any DAO reading
	 * this table must spell them the same way.
	 */
	private static final String SQL_CREATE_DEVICE_STATE_TABLE = "CREATE TABLE deviceState " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			"carrier TEXT, " +
            "network TEXT, " + 
            "latitude REAL, " + 
            "longitude REAL, " + 
            "hasLocation INTEGER, " + 
            "eventId LONG" +
			");";
	
	private static final String SQL_CREATE_KEY_VALUE_PAIRS_TABLE = "CREATE TABLE " + KeyValuePairsMetadata.TABLE_NAME + " " + 
			"(" + KeyValuePairsMetadata.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			KeyValuePairsMetadata.Columns.KEY + " TEXT, " +
			KeyValuePairsMetadata.Columns.VALUE + " TEXT, " + 
			KeyValuePairsMetadata.Columns.EVENT_ID + " LONG" + 
			");";
	
	private static final String SQL_CREATE_EVENT_CONFIGURATIONS_TABLE = "CREATE TABLE " + EventConfigurationMetadata.TABLE_NAME + " " + 
			"(" + EventConfigurationMetadata.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			EventConfigurationMetadata.Columns.SCHEME + " TEXT, " + 
			EventConfigurationMetadata.Columns.DOMAIN + " TEXT, " + 
			EventConfigurationMetadata.Columns.PORT + " INTEGER, " + 
			EventConfigurationMetadata.Columns.ALLOW_LOCATION + " INTEGER, " + 
			EventConfigurationMetadata.Columns.EVENT_ID + " INTEGER" + 
			");";
	
	/** An instance of SQLiteDatabase */
	private SQLiteDatabase database;
	
	public AnalyticsDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeping this handle lets close() shut it too. It stays null in a process that opened an
		// existing file, because onCreate does not run then.
		this.database = db;
		
		LOGGER.d("onCreate() called.");
		
		//creating tables
		db.execSQL(SQL_CREATE_ANALYTICS_EVENTS_TABLE);
		LOGGER.d("Created table: " + AnalyticsEventMetadata.TABLE_NAME);
		
		db.execSQL(SQL_CREATE_DEVICE_PROPERTIES_TABLE);
		LOGGER.d("Created table: " + DevicePropertiesMetadata.TABLE_NAME);
		
		db.execSQL(SQL_CREATE_DEVICE_STATE_TABLE);
		LOGGER.d("Created table: deviceState");
		
		db.execSQL(SQL_CREATE_KEY_VALUE_PAIRS_TABLE);
		LOGGER.d("Created table: " + KeyValuePairsMetadata.TABLE_NAME);
		
		db.execSQL(SQL_CREATE_EVENT_CONFIGURATIONS_TABLE);
		LOGGER.d("Created table: " + EventConfigurationMetadata.TABLE_NAME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public synchronized void close() {
		// only set when the tables were created in this process
		if (database != null) {
			database.close();
		}
		super.close();
	}
	
}
