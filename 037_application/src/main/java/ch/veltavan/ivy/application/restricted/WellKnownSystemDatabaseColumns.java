/*
 * Collects selected column names from the process model and process model version data classes as
 * constants of one class.
 */
package ch.veltavan.ivy.application.restricted;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.db.DbProcessModelData;
import ch.veltavan.ivy.application.internal.db.DbProcessModelVersionData;

public class WellKnownSystemDatabaseColumns {
    /**
     * PMV_ constants come from DbProcessModelVersionData and PM_ constants from
     * DbProcessModelData, and each group has its own process model id column.
     */
    public static final ColumnName PMV_COLUMN_PROCESS_MODEL_VERSION_ID = DbProcessModelVersionData.COLUMN_PROCESS_MODEL_VERSION_ID;
    public static final ColumnName PMV_COLUMN_PROCESS_MODEL_ID          = DbProcessModelVersionData.COLUMN_PROCESS_MODEL_ID;

    public static final ColumnName PM_COLUMN_PROCESS_MODEL_ID           = DbProcessModelData.COLUMN_PROCESS_MODEL_ID;
    public static final ColumnName PM_COLUMN_APPLICATION_ID             = DbProcessModelData.COLUMN_APPLICATION_ID;

    public static final ColumnName PMV_COLUMN_RELEASE_STATE             = DbProcessModelVersionData.COLUMN_RELEASE_STATE;
}
