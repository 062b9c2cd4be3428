/*
 * Saves an event's string properties as rows of the keyValuePairs table, one row per map entry
 * tagged with the event id, and reassembles them into a map on read. createKeyValuePairs inserts
 * the rows, getKeyValuePairs collects every row for an id and deleteKeyValuePairs removes them
 * all. Failures are wrapped in DAOException.
 */
package com.garvevo.mobilesdk.analytics.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvevo.mobilesdk.analytics.persistence.AbstractAnalyticsDAO;
import com.garvevo.mobilesdk.analytics.persistence.KeyValuePairsDAO;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

import java.util.HashMap;
import java.util.Map;

public class SQLKeyValuePairsDAO extends AbstractAnalyticsDAO implements KeyValuePairsDAO {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(SQLKeyValuePairsDAO.class);

    public SQLKeyValuePairsDAO(final AnalyticsDatabase db) {
        super(db);
    }

    @Override
    public void createKeyValuePairs(final Map<String, String> keyValuePairs, final long eventId) throws DAOException {
        try {
            // The writable database is fetched once and reused for every insert. The inserts are
            // not wrapped in a transaction, so if one fails the rows already inserted stay. An
            // empty map inserts nothing; a null map throws inside the try and becomes a
            // DAOException.
            final SQLiteDatabase writableDatabase = database.getWritableDatabase();
            for (final String key : keyValuePairs.keySet()) {
                final ContentValues values = new ContentValues();
                values.put("eventId", eventId);
                values.put("key", key);
                values.put("value", keyValuePairs.get(key));
                writableDatabase.insertOrThrow("keyValuePairs", null, values);
            }
        } catch (Throwable e) {
            throw new DAOException("Could not create key value pairs.", e);
        }
    }

    @Override
    public void deleteKeyValuePairs(final long eventId) throws DAOException {
        try {
            database.getWritableDatabase().delete("keyValuePairs",
                    "eventId=" + eventId, null);
            LOGGER.d("Event properties for event with id: " + eventId + " has been deleted");
        } catch (Exception e) {
            throw new DAOException("Failed to delete key value pairs.", e);
        }
    }

    @Override
    public Map<String, String> getKeyValuePairs(final long eventId) throws DAOException {
        Cursor eventCursor = null;

        try {
            final Map<String, String> keyValuePairs = new HashMap<String, String>();
            try {
                eventCursor = database.getReadableDatabase().query(true, "keyValuePairs",
                        null, "eventId=" + eventId, null, null, null, null, null);

                // Walks every matching row; if the same key appears in more than one row, the
                // later row's value overwrites the earlier one in the map.
                if (eventCursor.moveToFirst()) {
                    do {
                        final String key = eventCursor.getString(eventCursor
                                .getColumnIndex("key"));
                        final String value = eventCursor.getString(eventCursor
                                .getColumnIndex("value"));
                        keyValuePairs.put(key, value);
                    } while (eventCursor.moveToNext());
                }
            } finally {
                // The inner finally closes the cursor before the outer catch wraps any error, so
                // the cursor is released on both paths.
                if (eventCursor != null) {
                    eventCursor.close();
                }
            }
            // With no stored rows an empty map is returned, never null.
            return keyValuePairs;
        } catch (Throwable e) {
            throw new DAOException("Could not read key value pairs.", e);
        }
    }
}
