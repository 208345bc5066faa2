/*
 * Maps rows of IWA_StartElement to StartElementData and back through
 * DatabaseTableClassPersistencyService, keyed by the LONG column TaskStartId with no parent key.
 * The six names in the constructor's array set the positions. Reads take result columns 1 to 6 in
 * that order, and inserts bind the same six in that order. Updates bind the five non-key columns
 * at 1 to 5 and the key at 6. The overloads without a transaction pass null.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.KeyType;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.workflow.internal.data.StartElementData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbStartElementData extends
    DatabaseTableClassPersistencyService<StartElementData>
{
    /**
     * TABLENAME and QUERY_TABLENAME are equal but go to separate base constructor parameters; all
     * ColumnName constants use QUERY_TABLENAME.
     */
    public static final String TABLENAME = "IWA_StartElement";

    public static final String QUERY_TABLENAME = "IWA_StartElement";

    private static final String PREFIX_TABLENAME = "IWA_";

    private static final String PRIMARY_KEY_COLUMN_NAME = "TaskStartId";

    /**
     * Built from the same table and column strings as COLUMN_TASK_START_ID, so both describe the
     * key column.
     */
    public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(QUERY_TABLENAME,
            PRIMARY_KEY_COLUMN_NAME);

    // column definitions
    private static final String COLUMN_NAME_ACTIVATOR_ROLE_ID = "ActivatorRoleId";

    public static final ColumnName COLUMN_ACTIVATOR_ROLE_ID = new ColumnName(
            QUERY_TABLENAME, COLUMN_NAME_ACTIVATOR_ROLE_ID);

    private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";

    public static final ColumnName COLUMN_TASK_START_ID = new ColumnName(
            QUERY_TABLENAME, COLUMN_NAME_TASK_START_ID);

    private static final String COLUMN_NAME_ACTIVATOR_USER_ID = "ActivatorUserId";

    public static final ColumnName COLUMN_ACTIVATOR_USER_ID = new ColumnName(
            QUERY_TABLENAME, COLUMN_NAME_ACTIVATOR_USER_ID);

    private static final String COLUMN_NAME_IS_VISIBLE = "IsVisible";

    public static final ColumnName COLUMN_IS_VISIBLE = new ColumnName(
            QUERY_TABLENAME, COLUMN_NAME_IS_VISIBLE);

    private static final String COLUMN_NAME_PERSIST_ON_START = "PersistOnStart";

    public static final ColumnName COLUMN_PERSIST_ON_START = new ColumnName(
            QUERY_TABLENAME, COLUMN_NAME_PERSIST_ON_START);

    private static final String COLUMN_NAME_TRIGGER_SIGNATURE = "TriggerSignature";

    public static final ColumnName COLUMN_TRIGGER_SIGNATURE = new ColumnName(
            QUERY_TABLENAME, COLUMN_NAME_TRIGGER_SIGNATURE);

    @SuppressWarnings("nls")
    public DbStartElementData(DatabasePersistencyService database)
    {
        // TaskStartId comes first even though ActivatorRoleId is declared before it among the
        // fields. The array, not the field declaration order, fixes positions, so ActivatorRoleId
        // is at 2.
        super(database, StartElementData.class, PREFIX_TABLENAME,
                QUERY_TABLENAME, TABLENAME, KeyType.LONG,
                PRIMARY_KEY_COLUMN_NAME, null, new String[]
                {
                        COLUMN_NAME_TASK_START_ID, COLUMN_NAME_ACTIVATOR_ROLE_ID,
                        COLUMN_NAME_ACTIVATOR_USER_ID, COLUMN_NAME_IS_VISIBLE,
                        COLUMN_NAME_PERSIST_ON_START, COLUMN_NAME_TRIGGER_SIGNATURE
                }, new String[0], new String[0], null, null, null);
    }

    @Override
    protected StartElementData createObjectFromResultSet(
            IPersistentTransaction transaction, ResultSet result)
            throws PersistencyException, SQLException
    {
        // Values reach the StartElementData constructor in array order; TriggerSignature is read
        // with flags false, true, matching the flags used when it is written.
        return new StartElementData(
                database.getLong(result, 1), // TaskStartId
                database.getLong(result, 2), // ActivatorRoleId
                database.getLong(result, 3), // ActivatorUserId
                database.getNativeBoolean(result, 4), // Is Visible
                database.getNativeBoolean(result, 5), // Persist on Start
                database.getString(result, 6, false, true) // Trigger Signature
        );
    }

    @SuppressWarnings("nls")
    @Override
    protected void writeDataToUpdateStatement(
            IPersistentTransaction transaction, StartElementData data,
            PreparedStatement stmt) throws PersistencyException
    {
        // Each non-key column sits one position lower than in the insert method, because the key
        // moves to the last position, 6.
        database.setLong(stmt, 1, data.getActivatorRoleId(),
                "IWA_StartElement.ActivatorRoleId");
        database.setLong(stmt, 2, data.getActivatorUserId(),
                "IWA_StartElement.ActivatorUserId");
        database.setNativeBoolean(stmt, 3, data.getIsVisible(),
                "IWA_StartElement.IsVisible");
        database.setNativeBoolean(stmt, 4, data.getPersistOnStart(),
                "IWA_StartElement.PersistOnStart");
        // TriggerSignature is written with 2000 in both update and insert, while string columns in
        // the other table classes pass 200 to 500 here; keep the two calls equal when changing
        // either.
        database.setString(stmt, 5, data.getTriggerSignature(), false, true,
                false, 2000, "IWA_StartElement.TriggerSignature");
        database.setLong(stmt, 6, data.getTaskStartId(),
                "IWA_StartElement.TaskStartId");
    }

    @SuppressWarnings("nls")
    @Override
    protected void writeDataToInsertStatement(
            IPersistentTransaction transaction, StartElementData data,
            PreparedStatement stmt) throws PersistencyException
    {
        // Insert order is exactly the constructor's array: key at 1, then ActivatorRoleId,
        // ActivatorUserId, IsVisible, PersistOnStart and TriggerSignature at 2 to 6.
        database.setLong(stmt, 1, data.getTaskStartId(),
                "IWA_StartElement.TaskStartId");
        database.setLong(stmt, 2, data.getActivatorRoleId(),
                "IWA_StartElement.ActivatorRoleId");
        database.setLong(stmt, 3, data.getActivatorUserId(),
                "IWA_StartElement.ActivatorUserId");
        database.setNativeBoolean(stmt, 4, data.getIsVisible(),
                "IWA_StartElement.IsVisible");
        database.setNativeBoolean(stmt, 5, data.getPersistOnStart(),
                "IWA_StartElement.PersistOnStart");
        database.setString(stmt, 6, data.getTriggerSignature(), false, true,
                false, 2000, "IWA_StartElement.TriggerSignature");
    }

    /**
     * Delegates with a null transaction; declaring only SQLException compiles because
     * PersistencyException is unchecked.
     */
    @Override
    protected StartElementData createObjectFromResultSet(ResultSet result) throws SQLException
    {
        return createObjectFromResultSet(null, result);
    }

    /**
     * Both write overloads delegate the same way and declare no exceptions.
     */
    @Override
    protected void writeDataToUpdateStatement(StartElementData data, PreparedStatement stmt)
    {
        writeDataToUpdateStatement(null, data, stmt);
    }

    @Override
    protected void writeDataToInsertStatement(StartElementData data, PreparedStatement stmt)
    {
        writeDataToInsertStatement(null, data, stmt);
    }
}
