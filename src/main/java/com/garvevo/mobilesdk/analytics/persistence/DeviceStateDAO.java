package com.garvevo.mobilesdk.analytics.persistence;

import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceState;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

/**
 * A data access object for saving and loading {@link DeviceState} objects. Depending on the implementation, different persistence methods will be executed.
 */
public interface DeviceStateDAO {

    /**
     * Performs deletion of device state associated with the specified event id.
     *
     * @param eventId the event id associated with device state
     * @throws DAOException if deletion of {@link DeviceState} fails
     */
    void deleteDeviceState(long eventId) throws DAOException;

    /**
     * Retrieves device state from persistent store.
     *
     * @param eventId the event id associated with device state
     * @return device state
     * @throws DAOException if loading of {@link DeviceState} objects fails
     */
    DeviceState getDeviceState(long eventId) throws DAOException;

    /**
     * Performs saving of an {@link DeviceState} instance.
     *
     * @param deviceState device state
     * @param eventId     the event id
     * @throws DAOException if creation of device state fails
     */
    void createDeviceState(DeviceState deviceState, long eventId) throws DAOException;
}
