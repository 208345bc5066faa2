/*
 * Maps rows of IWA_SignaledTask to SignaledTaskData objects for the persistence base class. The
 * Table description has three columns and no parent key: the BIGINT primary key SignaledTaskId,
 * the VARCHAR SignalCodePattern and the BIGINT ReceivedSignalEventId. createObjectFromResultSet
 * reads all three by name. The two write methods bind them by index, with the key first on insert
 * and last on update.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;

import java.util.Arrays;

/**
 * Database persistence class for SignaledTaskData class.
 */
public class DbSignaledTaskData extends ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService<ch.veltavan.ivy.workflow.internal.data.SignaledTaskData> {

    /**
     * Name of the database table.
     */
    public final static String TABLENAME = "IWA_SignaledTask";

    /**
     * Equals COLUMN_NAME_SIGNALED_TASK_ID, which the read path uses; both address the one key
     * column, so keep them the same.
     */
    private static final String PRIMARY_KEY_COLUMN_NAME = "SignaledTaskId";

    /**
     * Primary key column name.
     */
    public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

    private static final String COLUMN_NAME_SIGNALED_TASK_ID = "SignaledTaskId";
    /**
     * Database table column for signaledTaskId property
     */
    public final static ColumnName COLUMN_SIGNALED_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_SIGNALED_TASK_ID);

    private static final String COLUMN_NAME_SIGNAL_CODE_PATTERN = "SignalCodePattern";
    /**
     * Database table column for signalCodePattern property
     */
    public final static ColumnName COLUMN_SIGNAL_CODE_PATTERN = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_CODE_PATTERN);

    private static final String COLUMN_NAME_RECEIVED_SIGNAL_EVENT_ID = "ReceivedSignalEventId";
    /**
     * Database table column for receivedSignalEventId property
     */
    public final static ColumnName COLUMN_RECEIVED_SIGNAL_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_RECEIVED_SIGNAL_EVENT_ID);

    /**
     * Creates a new instance.
     * @param database the database persistency service.
     */
    public DbSignaledTaskData(ch.veltavan.ivy.persistence.db.DatabasePersistencyService database) {
        // The column order here (key, pattern, received event id) is the index order that
        // writeDataToInsertStatement uses. A new column needs a matching setter in both write
        // methods and a constructor argument on the read side.
        super(database,ch.veltavan.ivy.workflow.internal.data.SignaledTaskData.class, new ch.veltavan.ivy.persistence.restricted.db.meta.Table(TABLENAME, ch.veltavan.ivy.persistence.restricted.db.meta.KeyType.LONG, Arrays.asList(new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn[] {new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(PRIMARY_KEY_COLUMN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SIGNAL_CODE_PATTERN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.VARCHAR, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_RECEIVED_SIGNAL_EVENT_ID, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {})})));
    }

    @Override
    protected ch.veltavan.ivy.workflow.internal.data.SignaledTaskData createObjectFromResultSet(java.sql.ResultSet result) throws ch.veltavan.ivy.persistence.PersistencyException, java.sql.SQLException {
        // signalCodePattern is read with the flags false, true, unlike the signal code column in
        // DbSignalEventData, which uses false, false. Both write methods pass false, true as their
        // first two flags for this column, so keep read and write in step.
        return new ch.veltavan.ivy.workflow.internal.data.SignaledTaskData(database.getLong(result, COLUMN_NAME_SIGNALED_TASK_ID),database.getString(result, COLUMN_NAME_SIGNAL_CODE_PATTERN, false, true),database.getLong(result, COLUMN_NAME_RECEIVED_SIGNAL_EVENT_ID));
    }

    @Override
    protected void writeDataToUpdateStatement(ch.veltavan.ivy.workflow.internal.data.SignaledTaskData data, java.sql.PreparedStatement stmt) {
        // The non-key columns take indexes 1 and 2 and the key takes index 3. These positions must
        // match the placeholder order of the update statement the base class prepares.
        database.setString(stmt, 1, data.getSignalCodePattern(), false, true, false, 200 , COLUMN_SIGNAL_CODE_PATTERN);
        database.setLong(stmt, 2, data.getReceivedSignalEventId(), COLUMN_RECEIVED_SIGNAL_EVENT_ID);
        database.setLong(stmt, 3, data.getSignaledTaskId(), PRIMARY_KEY_COLUMN);
    }

    @Override
    protected void writeDataToInsertStatement(ch.veltavan.ivy.workflow.internal.data.SignaledTaskData data, java.sql.PreparedStatement stmt) {

        // The insert puts the key at index 1, taken from data.getSignaledTaskId(); no key is
        // generated here, so the data must already carry it.
        database.setLong(stmt, 1, data.getSignaledTaskId(), PRIMARY_KEY_COLUMN);
        database.setString(stmt, 2, data.getSignalCodePattern(), false, true, false, 200 , COLUMN_SIGNAL_CODE_PATTERN);
        database.setLong(stmt, 3, data.getReceivedSignalEventId(), COLUMN_RECEIVED_SIGNAL_EVENT_ID);
    }
}
