/*
 * Table and column name strings for the resource table, including a local file column and an index
 * column, plus the _ID and _COUNT names from BaseColumns.
 */
package com.garvevo.mobilesdk.publisher.persistence.metadata;

import android.provider.BaseColumns;

public class ResourceMetadata implements BaseColumns {

    public static final String TABLE_NAME = "resource";

    public static final String ORIGINAL_URL = "orginal_url";

    public static final String LOCAL_FILE = "local_file";

    public static final String ADID = "adid";

    public static final String RESOURCE_INDEX = "RESOURCE_INDEX";

}
