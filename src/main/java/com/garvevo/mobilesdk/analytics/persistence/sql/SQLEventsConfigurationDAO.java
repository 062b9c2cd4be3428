/*
 * Stores the configuration each analytics event should be sent with (domain, port, scheme and
 * location permission) in the eventConfigurations table, keyed by event id, and rebuilds it on
 * demand. createEventConfiguration writes one row, getEventConfiguration reads the first matching
 * row and maps it back through the configuration's Builder, and deleteEventConfiguration clears
 * the rows for an id. allowLocation is written inverted and decoded with the same convention in
 * mapEventConfiguration. None of these methods is synchronized.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.EventConfigurationDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

public class SQLEventsConfigurationDAO extends AbstractAnalyticsDAO implements EventConfigurationDAO {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLEventsConfigurationDAO.class);

    public SQLEventsConfigurationDAO(final AnalyticsDatabase database) {
        super(database);
    }

    @Override
    public void createEventConfiguration(final GarvevoMobileAnalyticsConfiguration configuration, final long eventId)
            throws DAOException {
        try {
            final ContentValues values = new ContentValues();
            // Stored inverted: 0 means location is allowed
            values.put("allowLocation",
                    configuration.isLocationEnabled() ? 0 : 1);
            values.put("domain", configuration.getDomain());
            values.put("eventId", eventId);
            values.put("port", configuration.getPort());
            values.put("scheme", configuration.getScheme());

            // Any failure here, including a NullPointerException from a null configuration in the
            // puts above, is reported as a DAOException.
            database.getWritableDatabase().insertOrThrow("eventConfigurations", null, values);
        } catch (Throwable e) {
            throw new DAOException("Could not create event configuration.", e);
        }
    }

    @Override
    public void deleteEventConfiguration(final long eventId) throws DAOException {
        try {
            // Deleting for an id that has no rows removes nothing and still logs the debug
            // message.
            database.getWritableDatabase().delete("eventConfigurations",
                    "eventId=" + eventId, null);
            LOGGER.d("Event configuration for event with id: " + eventId + " has been deleted");
        } catch (Exception e) {
            throw new DAOException("Failed to delete event configuration.", e);
        }
    }

    @Override
    public GarvevoMobileAnalyticsConfiguration getEventConfiguration(final long eventId) throws DAOException {
        GarvevoMobileAnalyticsConfiguration eventConfiguration = null;
        Cursor eventCursor = null;
        try {
            // A distinct query over all columns, filtered by event id; the cursor is closed in the
            // finally block whether mapping succeeds or throws.
            eventCursor = database.getReadableDatabase().query(true,
                    "eventConfigurations", null,
                    "eventId=" + eventId, null, null, null, null, null);

            // Returns null when no configuration was stored for the event.
            if (eventCursor.moveToFirst()) {
                eventConfiguration = mapEventConfiguration(eventCursor);
            }

        } catch (Throwable e) {
            throw new DAOException("Could not read event configuration.", e);
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

        return eventConfiguration;
    }

    private GarvevoMobileAnalyticsConfiguration mapEventConfiguration(final Cursor eventCursor) {
        final GarvevoMobileAnalyticsConfiguration.Builder builder = new GarvevoMobileAnalyticsConfiguration.Builder();
        builder.setDomain(eventCursor.getString(eventCursor
                .getColumnIndex("domain")));
        // A stored 0 decodes to true: a configuration with location enabled is written as 0 and
        // comes back enabled, while 1 comes back disabled.
        builder.setLocationEnabled(eventCursor.getInt(eventCursor
                .getColumnIndex("allowLocation")) == 0);
        builder.setPort(eventCursor.getInt(eventCursor.getColumnIndex("port")));
        builder.setScheme(eventCursor
                .getString(eventCursor.getColumnIndex("scheme")));
        // Only domain, location, port and scheme are set here; anything else the configuration
        // holds comes from the Builder itself.
        return builder.build();
    }

}
