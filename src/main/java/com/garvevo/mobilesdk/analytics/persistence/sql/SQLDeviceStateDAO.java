/*
 * Persists one device-state row per analytics event in the deviceState table and reads it back by
 * the event id. createDeviceState flattens a DeviceState into columns, getDeviceState queries by
 * event id and rebuilds the object through mapDeviceState, and deleteDeviceState removes the rows
 * for an id. The hasLocation flag is written inverted and mapDeviceState inverts it back, so both
 * sides must change together. Database failures surface as a DAOException.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;

import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceState;
import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.DeviceStateDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

/**
 * DAO to handle database operations with the {@link com.garvevo.mobilesdk.analytics.deviceinfo.DeviceState} table.
 * 
 */
public class SQLDeviceStateDAO extends AbstractAnalyticsDAO implements DeviceStateDAO {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLDeviceStateDAO.class);

    public SQLDeviceStateDAO(final AnalyticsDatabase db) {
        super(db);
    }

    /**
     * Both write methods are synchronized on this DAO instance while getDeviceState is not, so a
     * read can run alongside an insert or delete.
     */
    @Override
    public synchronized void createDeviceState(final DeviceState deviceState, final long eventId) throws DAOException {
        try {
            final ContentValues values = new ContentValues();
            values.put("eventId", eventId);
            values.put("carrier", deviceState.getCarrier());
            values.put("network", deviceState.getNetwork());
            values.put("latitude", deviceState.getLatitude());
            values.put("longitude", deviceState.getLongitude());
            // Stored inverted: 0 means a location is present
            values.put("hasLocation", deviceState.hasLocation() ? 0 : 1);

            // insertOrThrow raises an exception instead of returning -1 on failure, and the catch
            // below turns it into a DAOException.
            database.getWritableDatabase().insertOrThrow("deviceState", null, values);
        } catch (Throwable e) {
            throw new DAOException("Could not create device state.", e);
        }
    }

    @Override
    public synchronized void deleteDeviceState(final long eventId) throws DAOException {
        try {
            // The id is concatenated into the WHERE clause; an id with no rows deletes nothing, is
            // not treated as an error, and the debug line is still logged.
            database.getWritableDatabase().delete("deviceState",
                    "eventId=" + eventId, null);
            LOGGER.d("Device state for event with id: " + eventId + " has been deleted");
        } catch (Exception e) {
            throw new DAOException("Failed to delete device state.", e);
        }
    }

    @Override
    public DeviceState getDeviceState(final long eventId) throws DAOException {

        DeviceState deviceState = null;
        Cursor eventCursor = null;
        try {
            eventCursor = database.getReadableDatabase().query(true, "deviceState", null,
                    "eventId=" + eventId, null, null, null, null, null);

            // Only the first matching row is mapped; with no match the method returns null rather
            // than throwing.
            if (eventCursor.moveToFirst()) {
                deviceState = mapDeviceState(eventCursor);
            }

        } catch (Throwable e) {
            throw new DAOException("Could not read device state.", e);
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }

        return deviceState;
    }

    private DeviceState mapDeviceState(final Cursor eventCursor) {
        final int hasLocation = eventCursor.getInt(eventCursor
                .getColumnIndex("hasLocation"));
        final String carrier = eventCursor.getString(eventCursor.getColumnIndex("carrier"));
        final String network = eventCursor.getString(eventCursor.getColumnIndex("network"));
        final double latitude = eventCursor
                .getDouble(eventCursor.getColumnIndex("latitude"));
        final double longitude = eventCursor.getDouble(eventCursor
                .getColumnIndex("longitude"));
        // A stored 0 maps back to true, e.g. a state saved with a location is written as 0 and
        // read here as having one. Arguments are passed in the order network, carrier, flag,
        // longitude, latitude.
        return new DeviceState(network, carrier, (hasLocation == 0) ? true : false, longitude, latitude);
    }

}
