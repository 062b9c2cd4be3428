/*
 * Stores an analytics event as one row in the event table. It hands the event's device properties,
 * device state, key/value pairs and configuration to four child DAOs, all keyed by the row id the
 * insert returns. Reads and deletes handle the event rows and, for each event id, its child
 * records. Expiry is decided by comparing the stored expirationDate with the current time, so
 * getEvents and deleteExpiredEvents split the table between them. The public methods are
 * synchronized on this instance and wrap failures in a DAOException.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceState;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsEventDAO;
import com.garvevo.mobilesdk.analytics.persistence.DevicePropertiesDAO;
import com.garvevo.mobilesdk.analytics.persistence.DeviceStateDAO;
import com.garvevo.mobilesdk.analytics.persistence.EventConfigurationDAO;
import com.garvevo.mobilesdk.analytics.persistence.KeyValuePairsDAO;
import com.garvevo.mobilesdk.analytics.persistence.metadata.AnalyticsEventMetadata;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQLAnalyticsEventDAO extends AbstractAnalyticsDAO implements AnalyticsEventDAO {
	
	/** A SDKLogger instance */
	private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLAnalyticsEventDAO.class);

	/** The data access object for DeviceProperties instances. */
	private DevicePropertiesDAO devicePropertiesDAO;
	
	/** The data access object for DeviceState instances. */
	private DeviceStateDAO deviceStateDAO;
	
	/** The data access object for the event's key/value pairs. */
	private KeyValuePairsDAO keyValuePairsDAO;
	
	/** The data access object for EventConfiguration instances. */
	private EventConfigurationDAO eventConfigurationDAO;

	/**
	 * The child DAOs handle each event's related records. The persistence client passes ones built
	 * on the same AnalyticsDatabase as this DAO.
	 */
	public SQLAnalyticsEventDAO(AnalyticsDatabase database, DevicePropertiesDAO devicePropertiesDAO, DeviceStateDAO deviceStateDAO, KeyValuePairsDAO keyValuePairsDAO, 
			EventConfigurationDAO eventConfigurationDAO) {
		super(database);
		
		this.devicePropertiesDAO = devicePropertiesDAO;
		this.deviceStateDAO = deviceStateDAO;
		this.keyValuePairsDAO = keyValuePairsDAO;
		this.eventConfigurationDAO = eventConfigurationDAO;
	}

	@Override
	public synchronized AnalyticsEvent createEvent(AnalyticsEvent event) throws DAOException {
		//Inserting analytics event to database
		try {
			ContentValues contentValues = new ContentValues();
			// The enum name is stored so that mapEvent can turn it back into the type with
			// valueOf.
			contentValues.put(AnalyticsEventMetadata.Columns.TYPE, event.getType().name());
			// For example, with a timestamp of 1000 and an interval of 500, expirationDate becomes
			// 1500.
			contentValues.put(AnalyticsEventMetadata.Columns.CREATION_DATE, event.getTimeStamp());
			//Events expire one week after creation
			contentValues.put(AnalyticsEventMetadata.Columns.EXPIRATION_DATE, event.getTimeStamp() + AnalyticsEvent.DEFAULT_EXPIRATION_INTERVAL);
			
			// insertOrThrow raises an exception instead of returning -1, so the child DAOs get a
			// real row id. Setting it on the event lets callers later delete by id.
			long eventId = database.getWritableDatabase().insertOrThrow(AnalyticsEventMetadata.TABLE_NAME, null, contentValues);
			event.setId(eventId);
			//Creating aggregate data associated with analytics event
			devicePropertiesDAO.createProperties(event.getDeviceData(), eventId);
			deviceStateDAO.createDeviceState(event.getDeviceState(), eventId);
			// Only the parameters are skipped when null. Device data, state and configuration go
			// straight to their DAOs.
			if(event.getParameters() != null)
				keyValuePairsDAO.createKeyValuePairs(event.getParameters(), eventId);
			eventConfigurationDAO.createEventConfiguration(event.getConfiguration(), eventId);
			
		} catch(Throwable t) {
			throw new DAOException("Could not create analytics event.", t);
		}
				
		return event;
	}

	@Override
	public synchronized void deleteEvent(AnalyticsEvent event) throws DAOException {
		//Deleting analytics event and associated data
		try {
			// An id that matches no row deletes nothing and raises no error. The child deletes
			// below still run for that id.
			database.getWritableDatabase().delete(AnalyticsEventMetadata.TABLE_NAME, AnalyticsEventMetadata.Columns._ID + "=" + event.getId(), null);
			
			devicePropertiesDAO.deleteProperties(event.getId());
			deviceStateDAO.deleteDeviceState(event.getId());
			keyValuePairsDAO.deleteKeyValuePairs(event.getId());
			eventConfigurationDAO.deleteEventConfiguration(event.getId());
			
			LOGGER.d("Analytics event with id: " + event.getId() + " has been deleted");
			
		} catch(Exception e) {
			throw new DAOException("Failed to delete analytics event.", e);
		}
		
	}

	@Override
	public synchronized void deleteExpiredEvents() throws DAOException {
		//Deleting expired analytics events and associated data
		try {
			Cursor eventCursor = null;
			// The cutoff is read once, so the final delete uses the same instant as the select.
			// This means it cannot remove an event whose child rows the loop never saw.
			long currentTimeMillis = System.currentTimeMillis();
			List<AnalyticsEvent> expiredEvents = new ArrayList<AnalyticsEvent>();
			
			try {
				//Retrieving expired analytics events
				eventCursor = database.getReadableDatabase().query(true, AnalyticsEventMetadata.TABLE_NAME, 
						null, 
						AnalyticsEventMetadata.Columns.EXPIRATION_DATE + "<" + currentTimeMillis, 
						null, null, null, null, null);
				
				// With a cutoff of 1500, an event with expirationDate 1499 is collected here,
				// while one with 1500 is still returned by getEvents.
				if (eventCursor.moveToFirst()) {
					do {
						AnalyticsEvent event = mapEvent(eventCursor);
						expiredEvents.add(event);
						
					} while(eventCursor.moveToNext());
				}
								
				//Deleting expired events' related data
				for(AnalyticsEvent event : expiredEvents) {
					devicePropertiesDAO.deleteProperties(event.getId());
					deviceStateDAO.deleteDeviceState(event.getId());
					keyValuePairsDAO.deleteKeyValuePairs(event.getId());
					eventConfigurationDAO.deleteEventConfiguration(event.getId());
				}
								
				//Deleting expired analytics events
				int deletedRows = database.getWritableDatabase().delete(AnalyticsEventMetadata.TABLE_NAME, AnalyticsEventMetadata.Columns.EXPIRATION_DATE + "<" + 
						currentTimeMillis, null);
				
				// The count covers event rows only, not the child records removed above.
				LOGGER.d(deletedRows + " analytics events have been deleted.");
				
			} finally {
				if (eventCursor != null) {
					eventCursor.close();
				}
			}
			
		} catch(Exception e) {
			throw new DAOException("Failed to delete expired analytics events.", e);
		}
		
	}

	@Override
	public synchronized List<AnalyticsEvent> getEvents() throws DAOException {
		//Retrieving valid analytics events and related data
		try {
			Cursor eventCursor = null;
			List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
			// The >= test returns an event whose expirationDate equals now, the exact complement
			// of the < test in deleteExpiredEvents.
			long currentTimeMillis = System.currentTimeMillis();
			
			try {
				//Retrieving valid analytics events
				eventCursor = database.getReadableDatabase().query(true, AnalyticsEventMetadata.TABLE_NAME, 
						null, 
						AnalyticsEventMetadata.Columns.EXPIRATION_DATE + ">=" + currentTimeMillis, 
						null, null, null, null, null);
				
				if (eventCursor.moveToFirst()) {
					do {	
						AnalyticsEvent event = mapEvent(eventCursor);
						events.add(event);
						
					} while(eventCursor.moveToNext());
				}
							
				//Retrieving valid events' related data
				for(AnalyticsEvent event : events) {
					DeviceProperties deviceProperties = devicePropertiesDAO.getProperties(event.getId());
					DeviceState deviceState = deviceStateDAO.getDeviceState(event.getId());
					Map<String, String> parameters = keyValuePairsDAO.getKeyValuePairs(event.getId());
					GarvevoMobileAnalyticsConfiguration eventConfiguration = eventConfigurationDAO.getEventConfiguration(event.getId());

					event.setDeviceData(deviceProperties);
					event.setDeviceState(deviceState);
					event.setParameters(parameters);
					event.setConfiguration(eventConfiguration);
				}
							
			} finally {
				if (eventCursor != null) {
					eventCursor.close();
				}
			}
			
			// The list is empty when no event is valid.
			return events;
		} catch(Throwable t) {
			throw new DAOException("Could not read analytics events.", t);
		}
	}
	
	/**
	 * Maps a database cursor object to an {@link AnalyticsEvent} instance.
	 * @param eventCursor the {@link Cursor} instance
	 * @return the {@link AnalyticsEvent} instance
	 */
	private AnalyticsEvent mapEvent(Cursor eventCursor) {
		// valueOf throws if the stored name matches no AnalyticsEventType constant. The calling
		// methods wrap that in a DAOException.
		String eventTypeString = eventCursor.getString(eventCursor.getColumnIndex(AnalyticsEventMetadata.Columns.TYPE));
		AnalyticsEventType eventType = AnalyticsEventType.valueOf(eventTypeString);
		
		AnalyticsEvent event = new AnalyticsEvent(eventType);
		// Only id, type and creation time are read here. getEvents fills in the related data
		// afterwards, and deleteExpiredEvents needs only the id.
		event.setId(eventCursor.getLong(eventCursor.getColumnIndex(AnalyticsEventMetadata.Columns._ID)));
		event.setTimeStamp(eventCursor.getLong(eventCursor.getColumnIndex(AnalyticsEventMetadata.Columns.CREATION_DATE)));
		
		return event;
	}

}
