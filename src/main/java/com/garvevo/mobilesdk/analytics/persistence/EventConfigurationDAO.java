package com.garvevo.mobilesdk.analytics.persistence;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

/**
 * A data access object for saving, loading or deleting {@link GarvevoMobileAnalyticsConfiguration}. Depending on the implementation, different persistence methods will be executed.
 */
public interface EventConfigurationDAO {

    /**
     * Performs deletion of event configuration associated with the specified event id.
     *
     * @param eventId the event id
     * @throws DAOException if deletion of {@link GarvevoMobileAnalyticsConfiguration} fails
     */
    void deleteEventConfiguration(long eventId) throws DAOException;

    /**
     * Retrieves event configuration from persistent store.
     *
     * @param eventId the event id associated with an analytics event
     * @return event configuration instance
     * @throws DAOException if read fails
     */
    GarvevoMobileAnalyticsConfiguration getEventConfiguration(long eventId) throws DAOException;

    /**
     * Performs saving of {@link GarvevoMobileAnalyticsConfiguration}.
     * 
     * @param eventConfiguration event configuration instance
     * @param eventId the event id
     * @throws DAOException if creation of an event configuration fails
     */
    void createEventConfiguration(GarvevoMobileAnalyticsConfiguration eventConfiguration, long eventId) throws DAOException;

}
