package com.garvevo.mobilesdk.analytics.persistence;

import com.garvevo.mobilesdk.analytics.persistence.sql.AnalyticsDatabase;

/**
 * Base class for an analytics DAO. All subclasses of this class will receive an {@link AnalyticsDatabase}
 * instance upon construction, from which they should request readable/writable databases.
 */
public abstract class AbstractAnalyticsDAO {

    /**
     * The {@link AnalyticsDatabase} which sub classes should interact with.
     */
    protected AnalyticsDatabase database;

    /**
     * Construct with an instance of {@link AnalyticsDatabase}.
     */
    public AbstractAnalyticsDAO(AnalyticsDatabase database) {
    	super();
        // The database is shared across subclasses; readable and writable handles are obtained
        // from it per call rather than being cached here.
        this.database = database;
    }
    
}
