/*
 * Maps rows of IWA_TaskSignalEventReceiver to TaskBoundarySignalEventReceiverData objects for the
 * persistence base class. The Table description has five columns: the BIGINT primary key
 * TaskSignalEventId, WaitingTaskId marked as parent key, the VARCHAR SignalCodePattern, and the
 * BIGINT columns SignaledTaskTaskStartId and StartedSignaledTaskId. createObjectFromResultSet
 * reads every column by name into the data object's constructor. The insert and update methods
 * bind the same properties by index, with the key first on insert and last on update.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;

import java.util.Arrays;

/**
 * Database persistence class for TaskBoundarySignalEventReceiverData class.
 */
public class DbTaskBoundarySignalEventReceiverData extends ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService<ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData> {

    /**
     * Name of the database table.
     */
    public final static String TABLENAME = "IWA_TaskSignalEventReceiver";

    /**
     * Same text as COLUMN_NAME_TASK_SIGNAL_EVENT_ID. The read path uses that constant and the
     * Table metadata uses this one, so the two must stay equal.
     */
    private static final String PRIMARY_KEY_COLUMN_NAME = "TaskSignalEventId";

    /**
     * Primary key column name.
     */
    public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

    /**
     * Same text as COLUMN_NAME_WAITING_TASK_ID, so the waitingTaskId property and the parent key
     * are one column, which the write methods bind through PARENT_FOREIGN_KEY_COLUMN.
     */
    private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "WaitingTaskId";

    /**
     * Name of the foreign column name used for indexing the task.
     */
    public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

    private static final String COLUMN_NAME_TASK_SIGNAL_EVENT_ID = "TaskSignalEventId";
    /**
     * Database table column for taskSignalEventId property
     */
    public final static ColumnName COLUMN_TASK_SIGNAL_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_SIGNAL_EVENT_ID);

    private static final String COLUMN_NAME_WAITING_TASK_ID = "WaitingTaskId";
    /**
     * Database table column for waitingTaskId property
     */
    public final static ColumnName COLUMN_WAITING_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_WAITING_TASK_ID);

    private static final String COLUMN_NAME_SIGNAL_CODE_PATTERN = "SignalCodePattern";
    /**
     * Database table column for signalCodePattern property
     */
    public final static ColumnName COLUMN_SIGNAL_CODE_PATTERN = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_CODE_PATTERN);

    private static final String COLUMN_NAME_SIGNALED_TASK_TASK_START_ID = "SignaledTaskTaskStartId";
    /**
     * Database table column for signaledTaskTaskStartId property
     */
    public final static ColumnName COLUMN_SIGNALED_TASK_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_SIGNALED_TASK_TASK_START_ID);

    private static final String COLUMN_NAME_STARTED_SIGNALED_TASK_ID = "StartedSignaledTaskId";
    /**
     * Database table column for startedSignaledTaskId property
     */
    public final static ColumnName COLUMN_STARTED_SIGNALED_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_STARTED_SIGNALED_TASK_ID);

    /**
     * Creates a new instance.
     * @param database the database persistency service.
     */
    public DbTaskBoundarySignalEventReceiverData(ch.veltavan.ivy.persistence.db.DatabasePersistencyService database) {
        // The column order here is the index order of the insert, 1 to 5. The key and parent key
        // appear once each, through PRIMARY_KEY_COLUMN and PARENT_FOREIGN_KEY_COLUMN, and never
        // through COLUMN_TASK_SIGNAL_EVENT_ID or COLUMN_WAITING_TASK_ID.
        super(database,ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData.class, new ch.veltavan.ivy.persistence.restricted.db.meta.Table(TABLENAME, ch.veltavan.ivy.persistence.restricted.db.meta.KeyType.LONG, Arrays.asList(new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn[] {new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(PRIMARY_KEY_COLUMN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(PARENT_FOREIGN_KEY_COLUMN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PARENT_KEY}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SIGNAL_CODE_PATTERN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.VARCHAR, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SIGNALED_TASK_TASK_START_ID, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_STARTED_SIGNALED_TASK_ID, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {})})));
    }

    @Override
    protected ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData createObjectFromResultSet(java.sql.ResultSet result) throws ch.veltavan.ivy.persistence.PersistencyException, java.sql.SQLException {
        // The constructor arguments follow the Table order. signalCodePattern is read with the
        // flags false, true, as in DbSignaledTaskData, and both write methods pass false, true as
        // their first two flags for it.
        return new ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData(database.getLong(result, COLUMN_NAME_TASK_SIGNAL_EVENT_ID),database.getLong(result, COLUMN_NAME_WAITING_TASK_ID),database.getString(result, COLUMN_NAME_SIGNAL_CODE_PATTERN, false, true),database.getLong(result, COLUMN_NAME_SIGNALED_TASK_TASK_START_ID),database.getLong(result, COLUMN_NAME_STARTED_SIGNALED_TASK_ID));
    }

    @Override
    protected void writeDataToUpdateStatement(ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData data, java.sql.PreparedStatement stmt) {
        // Binds the four non-key columns at indexes 1 to 4 in Table order, then the key at index
        // 5. These indexes must follow the placeholder order of the update statement the base
        // class prepares.
        database.setLong(stmt, 1, data.getWaitingTaskId(), PARENT_FOREIGN_KEY_COLUMN);
        database.setString(stmt, 2, data.getSignalCodePattern(), false, true, false, 200 , COLUMN_SIGNAL_CODE_PATTERN);
        database.setLong(stmt, 3, data.getSignaledTaskTaskStartId(), COLUMN_SIGNALED_TASK_TASK_START_ID);
        database.setLong(stmt, 4, data.getStartedSignaledTaskId(), COLUMN_STARTED_SIGNALED_TASK_ID);
        database.setLong(stmt, 5, data.getTaskSignalEventId(), PRIMARY_KEY_COLUMN);
    }

    @Override
    protected void writeDataToInsertStatement(ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData data, java.sql.PreparedStatement stmt) {

        // The key at index 1 comes from data.getTaskSignalEventId(); this class does not generate
        // it.
        database.setLong(stmt, 1, data.getTaskSignalEventId(), PRIMARY_KEY_COLUMN);
        // waitingTaskId is bound against PARENT_FOREIGN_KEY_COLUMN, which names the same column as
        // COLUMN_WAITING_TASK_ID.
        database.setLong(stmt, 2, data.getWaitingTaskId(), PARENT_FOREIGN_KEY_COLUMN);
        database.setString(stmt, 3, data.getSignalCodePattern(), false, true, false, 200 , COLUMN_SIGNAL_CODE_PATTERN);
        database.setLong(stmt, 4, data.getSignaledTaskTaskStartId(), COLUMN_SIGNALED_TASK_TASK_START_ID);
        database.setLong(stmt, 5, data.getStartedSignaledTaskId(), COLUMN_STARTED_SIGNALED_TASK_ID);
    }
}
