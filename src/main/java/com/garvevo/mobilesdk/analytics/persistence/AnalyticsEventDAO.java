package com.garvevo.mobilesdk.analytics.persistence;

import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.commons.persistence.DAOException;

import java.util.List;

/**
 * A data access object for saving and loading {@link com.garvevo.mobilesdk.analytics.events.AnalyticsEvent}
 * objects. Depending on the implementation, different persistence methods will be executed.
 */
public interface AnalyticsEventDAO {

    /**
     * Performs saving of an {@link com.garvevo.mobilesdk.analytics.events.AnalyticsEvent} instance.
     *
     * @param event the {@link com.garvevo.mobilesdk.analytics.events.AnalyticsEvent} instance
     * @return instance of {@link com.garvevo.mobilesdk.analytics.events.AnalyticsEvent}
     * @throws DAOException if creation of an analytics event failed
     */
    AnalyticsEvent createEvent(AnalyticsEvent event) throws DAOException;

    /**
     * Performs deletion of an {@link com.garvevo.mobilesdk.analytics.events.AnalyticsEvent} instance.
     *
     * @param event the {@link com.garvevo.mobilesdk.analytics.events.AnalyticsEvent} instance
     * @throws DAOException if deletion of an analytics event failed
     */
    void deleteEvent(AnalyticsEvent event) throws DAOException;

    /**
     * Deletes all expired analytics events.
     *
     * @throws DAOException if deletion fails
     */
    void deleteExpiredEvents() throws DAOException;

    /**
     * Retrieves all available (non-expired) events from device.
     *
     * @return a list of {@link com.garvevo.mobilesdk.analytics.events.AnalyticsEvent}
     * @throws DAOException if read failed
     */
    List<AnalyticsEvent> getEvents() throws DAOException;
}
