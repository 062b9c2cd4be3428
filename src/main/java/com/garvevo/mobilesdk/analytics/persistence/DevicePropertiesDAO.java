package com.garvevo.mobilesdk.analytics.persistence;

import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

/**
 * A data access object for saving, loading or deleting {@link DeviceProperties}. Depending on the implementation, different persistence methods will be executed.
 */
public interface DevicePropertiesDAO {

    /**
     * Performs deletion of device properties associated with the specified event id.
     *
     * @param eventId the event id associated with device properties
     * @throws DAOException if deletion fails
     */
    void deleteProperties(long eventId) throws DAOException;

    /**
     * Retrieves device properties from persistent store.
     *
     * @param eventId the event id associated with device properties
     * @return device properties
     * @throws DAOException if read fails
     */
    DeviceProperties getProperties(long eventId) throws DAOException;

    /**
     * Performs saving of device properties instance.
     *
     * @param properties device properties
     * @param eventId    the event id
     * @throws DAOException if creation of device properties fails
     */
    void createProperties(DeviceProperties properties, long eventId) throws DAOException;
}
