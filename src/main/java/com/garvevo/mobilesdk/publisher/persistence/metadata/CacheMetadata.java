/*
 * Table name and placement column name for the cache table, plus the _ID and _COUNT names
 * inherited from BaseColumns.
 */
package com.garvevo.mobilesdk.publisher.persistence.metadata;

import android.provider.BaseColumns;

public class CacheMetadata implements BaseColumns {

    public static final String TABLE_NAME = "cache";

    public static final String PLACEMENT_ID = "placement_ID";

}
