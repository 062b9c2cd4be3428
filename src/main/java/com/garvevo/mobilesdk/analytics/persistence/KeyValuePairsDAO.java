package com.garvevo.mobilesdk.analytics.persistence;

import com.garvevo.mobilesdk.commons.persistence.DAOException;

import java.util.Map;

/**
 * A data access object for saving and loading key/value pairs. Depending on the implementation, different persistence methods will be executed.
 */
public interface KeyValuePairsDAO {

    /**
     * Performs deletion of key/value pairs associated with the specified event id.
     *
     * @param eventId the event id associated with the key/value pairs
     * @throws DAOException if deletion fails
     */
    void deleteKeyValuePairs(long eventId) throws DAOException;

    /**
     * Retrieves key/value pairs from persistent store.
     *
     * @param eventId the event id associated with the key/value pairs
     * @return key/value pairs
     * @throws DAOException if read fails
     */
    Map<String, String> getKeyValuePairs(long eventId) throws DAOException;

    /**
     * Performs saving of key/value pairs.
     *
     * @param parameters key/value pairs
     * @param eventId    the event id
     * @throws DAOException if creation fails
     */
    void createKeyValuePairs(Map<String, String> parameters, long eventId) throws DAOException;
}
