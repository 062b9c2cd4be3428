package com.garvevo.mobilesdk.analytics.persistence;

import android.content.Context;

import com.garvevo.mobilesdk.analytics.persistence.sql.AnalyticsDatabase;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLAnalyticsEventDAO;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLDevicePropertiesDAO;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLDeviceStateDAO;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLEventsConfigurationDAO;
import com.garvevo.mobilesdk.analytics.persistence.sql.SQLKeyValuePairsDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * Provides access to the SQL Device Analytics database. Must be connected prior to using it for CRUD
 * operations. The class is a singleton and must be thread safe as well, since not only one thread will access the database.
 */
public class AnalyticsPersistenceClient {
	
	/** A SDKLogger instance */
	private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsPersistenceClient.class);
	
	/** Shows if the client is connected the database */
	private static boolean connected = false;
	
	/** An instance of AnalyticsDatabase */
	private static AnalyticsDatabase db;
	
	/** The data access object for AnalyticsEvent instances. */
	private static AnalyticsEventDAO analyticsEventDAO;
	
	/**
	 * Connects to the {@link AnalyticsDatabase} with a predefined file location on the device.
	 * @param context the application's context
	 */
	public static synchronized void connect(Context context) {
		// Repeated calls are no-ops, so the database and DAOs are created at most once per process
		// while connected stays true.
		if(!connected) {
			//Creating database
			db = new AnalyticsDatabase(context);
			
			//Creating DAOs
			DevicePropertiesDAO devicePropertiesDAO = new SQLDevicePropertiesDAO(db);
			// Every DAO wraps the same AnalyticsDatabase instance, so all of them share one
			// SQLiteOpenHelper.
			DeviceStateDAO deviceStateDAO = new SQLDeviceStateDAO(db);
			KeyValuePairsDAO keyValuePairsDAO = new SQLKeyValuePairsDAO(db);
			EventConfigurationDAO eventConfigurationDAO = new SQLEventsConfigurationDAO(db);
			
			//Creating AnalyticsEventDAO with aggregate DAOs
			analyticsEventDAO = new SQLAnalyticsEventDAO(db, devicePropertiesDAO, deviceStateDAO, keyValuePairsDAO, eventConfigurationDAO);
			
			// The flag is set only after every DAO exists, so getAnalyticsEventDAO never returns a
			// partially built object.
			LOGGER.d("AnalyticsPersistenceClient connected.");
			connected = true;
		}
	}

	/**
	 * Throws an {@link IllegalStateException} if the client has not been connected.
	 */
	private static synchronized void checkConnected() {
		// Throws rather than returning a boolean; callers must call connect(Context) before any
		// DAO access.
		if(!connected)
			throw new IllegalStateException("Please call connect()!");
	}
	
	/**
	 * Returns the {@link AnalyticsEventDAO} object.
	 * @return instance of {@link AnalyticsEventDAO}
	 */
	public static synchronized AnalyticsEventDAO getAnalyticsEventDAO() {
		// Fails fast with IllegalStateException instead of returning a null DAO before connect().
		checkConnected();
		return analyticsEventDAO;
	}
}
