package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;

import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.DevicePropertiesDAO;
import com.garvevo.mobilesdk.analytics.persistence.metadata.DevicePropertiesMetadata;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

/**
 * Reads and writes the single device properties row linked to an event id.
 */
public class SQLDevicePropertiesDAO extends AbstractAnalyticsDAO implements DevicePropertiesDAO {
	
	/** A SDKLogger instance */
	private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLDevicePropertiesDAO.class);
	
	public SQLDevicePropertiesDAO(AnalyticsDatabase database) {
		super(database);
	}

	@Override
	public synchronized void createProperties(DeviceProperties properties, long eventId) throws DAOException {
		//Inserting device properties for appropriate event
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(DevicePropertiesMetadata.Columns.EVENT_ID, eventId);
			contentValues.put(DevicePropertiesMetadata.Columns.APP_VERSION, properties.getAppVersion());
			contentValues.put(DevicePropertiesMetadata.Columns.OS, properties.getDeviceOS());
			// insertOrThrow throws SQLException on failure, which is wrapped in DAOException.
			database.getWritableDatabase().insertOrThrow(DevicePropertiesMetadata.TABLE_NAME, null, contentValues);
			
		} catch(Throwable t) {
			throw new DAOException("Could not create device properties.", t);
		}
	}
	
	@Override
	public synchronized void deleteProperties(long eventId) throws DAOException {
		//Deleting device properties associated with given event id
		try {
			database.getWritableDatabase().delete(DevicePropertiesMetadata.TABLE_NAME, DevicePropertiesMetadata.Columns.EVENT_ID + "=" + eventId, null);
			LOGGER.d("Device properties for event with id: " + eventId + " has been deleted");
			
		} catch(Exception e) {
			throw new DAOException("Failed to delete device properties.", e);
		}
		
	}

	@Override
	public DeviceProperties getProperties(long eventId) throws DAOException {
		//Retrieving device properties associated with given event id
		DeviceProperties properties = null;
		Cursor eventCursor = null;
		try {
			try {
				eventCursor = database.getReadableDatabase().query(true, DevicePropertiesMetadata.TABLE_NAME, 
						null, 
						DevicePropertiesMetadata.Columns.EVENT_ID + "=" + eventId, 
						null, null, null, null, null);
				
				// Only the first matching row is used; returns null when no row exists for the
				// event id.
				if (eventCursor.moveToFirst()) {
					properties = mapDeviceProperties(eventCursor);
				}
				
			} finally {
				// The cursor is closed before any exception is wrapped by the outer catch.
				if(eventCursor != null)
					eventCursor.close();
			}
			
		} catch(Throwable t) {
			throw new DAOException("Could not read device properties.", t);
		}
		
		return properties;
	}
		
	/**
	 * Maps a database cursor object to a {@link DeviceProperties} instance.
	 * @param eventCursor the {@link Cursor} instance
	 * @return the {@link DeviceProperties} instance
	 */
	private DeviceProperties mapDeviceProperties(Cursor eventCursor) {	
		String deviceOS = eventCursor.getString(eventCursor.getColumnIndex(DevicePropertiesMetadata.Columns.OS));
		String appVersion = eventCursor.getString(eventCursor.getColumnIndex(DevicePropertiesMetadata.Columns.APP_VERSION));
		
		// getProperties returns a copy of the shared properties, so overwriting its app version
		// and OS with the stored values leaves the shared instance unchanged.
		DeviceProperties properties = DeviceProperties.getProperties();
		properties.setAppVersion(appVersion);
		properties.setDeviceOS(deviceOS);
		
		return properties;
	}

}
