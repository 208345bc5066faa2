/*
 * Maps rows of IWA_StartTaskData to StartTaskDataData objects for the base persistence class. The
 * table is keyed by the BIGINT TaskSwitchEventId and holds a BLOB StartTaskData column flagged
 * LARGE_OBJECT. Only the key passes through the overrides. The read builds the object from the key
 * alone, the update binds only the key, and the insert binds the key plus an empty byte array for
 * StartTaskData. This class neither loads the blob contents into the object nor stores them from
 * it.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;

import java.util.Arrays;

/**
 * Database persistence class for StartTaskDataData class.
 */
public class DbStartTaskDataData extends ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService<ch.veltavan.ivy.workflow.internal.data.StartTaskDataData> {

    /**
     * Name of the database table.
     */
    public final static String TABLENAME = "IWA_StartTaskData";

    /**
     * Same text as COLUMN_NAME_TASK_SWITCH_EVENT_ID, which the read path uses, so keep the two
     * equal.
     */
    private static final String PRIMARY_KEY_COLUMN_NAME = "TaskSwitchEventId";

    /**
     * Primary key column name.
     */
    public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

    private static final String COLUMN_NAME_TASK_SWITCH_EVENT_ID = "TaskSwitchEventId";
    /**
     * Database table column for taskSwitchEventId property
     */
    public final static ColumnName COLUMN_TASK_SWITCH_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_SWITCH_EVENT_ID);

    private static final String COLUMN_NAME_START_TASK_DATA = "StartTaskData";
    /**
     * Database table column for startTaskData property
     */
    public final static ColumnName COLUMN_START_TASK_DATA = new ColumnName(TABLENAME, COLUMN_NAME_START_TASK_DATA);

    /**
     * Creates a new instance.
     * @param database the database persistency service.
     */
    public DbStartTaskDataData(ch.veltavan.ivy.persistence.db.DatabasePersistencyService database) {
        super(database,ch.veltavan.ivy.workflow.internal.data.StartTaskDataData.class, new ch.veltavan.ivy.persistence.restricted.db.meta.Table(TABLENAME, ch.veltavan.ivy.persistence.restricted.db.meta.KeyType.LONG, Arrays.asList(new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn[] {new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(PRIMARY_KEY_COLUMN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_START_TASK_DATA, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BLOB, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.LARGE_OBJECT})})));
    }

    @Override
    protected ch.veltavan.ivy.workflow.internal.data.StartTaskDataData createObjectFromResultSet(java.sql.ResultSet result) throws ch.veltavan.ivy.persistence.PersistencyException, java.sql.SQLException {
        // StartTaskData is not read; only the key value reaches the constructor.
        return new ch.veltavan.ivy.workflow.internal.data.StartTaskDataData(database.getLong(result, COLUMN_NAME_TASK_SWITCH_EVENT_ID));
    }

    @Override
    protected void writeDataToUpdateStatement(ch.veltavan.ivy.workflow.internal.data.StartTaskDataData data, java.sql.PreparedStatement stmt) {
        // Index 1 receives the key and nothing else is bound, so this method supplies no
        // StartTaskData value on update.
        database.setLong(stmt, 1, data.getTaskSwitchEventId(), PRIMARY_KEY_COLUMN);
    }

    @Override
    protected void writeDataToInsertStatement(ch.veltavan.ivy.workflow.internal.data.StartTaskDataData data, java.sql.PreparedStatement stmt) {

        database.setLong(stmt, 1, data.getTaskSwitchEventId(), PRIMARY_KEY_COLUMN);
        // A new row starts with a zero-length blob, with no content taken from the data object.
        database.setBlob(stmt, 2, new byte[0], false, COLUMN_START_TASK_DATA);
    }
}
