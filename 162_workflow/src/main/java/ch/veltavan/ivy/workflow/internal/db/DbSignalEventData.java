/*
 * Maps rows of the IWA_SignalEvent table to and from SignalEventData objects for the persistence
 * base class it extends. The constructor gives the base class a Table description of eight
 * columns, typed BIGINT, VARCHAR or DATETIME, with SignalEventId as primary key and
 * SecuritySystemId marked as parent key. The base class then drives the three overrides.
 * createObjectFromResultSet turns one result row into a SignalEventData, while
 * writeDataToInsertStatement and writeDataToUpdateStatement bind a SignalEventData's properties
 * onto a prepared statement. Reading and writing share the same string constants, so a renamed
 * column changes in one place only.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;

import java.util.Arrays;

/**
 * Database persistence class for SignalEventData class.
 */
public class DbSignalEventData extends ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService<ch.veltavan.ivy.workflow.internal.data.SignalEventData> {

    /**
     * Name of the database table.
     */
    public final static String TABLENAME = "IWA_SignalEvent";

    /**
     * Holds the same column name as COLUMN_NAME_SIGNAL_EVENT_ID. The Table metadata uses the
     * ColumnName built from this constant, while the read path looks the key up through the other
     * constant, so the two strings must stay equal.
     */
    private static final String PRIMARY_KEY_COLUMN_NAME = "SignalEventId";

    /**
     * Primary key column name.
     */
    public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

    /**
     * Same text as COLUMN_NAME_SECURITY_SYSTEM_ID, so the parent key and the securitySystemId
     * property address one physical column, which the Table metadata declares once.
     */
    private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "SecuritySystemId";

    /**
     * Name of the foreign column name used for indexing the security system.
     */
    public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

    /**
     * COLUMN_SIGNAL_EVENT_ID, built from this name, is not in the Table column list; there the key
     * column appears only as PRIMARY_KEY_COLUMN.
     */
    private static final String COLUMN_NAME_SIGNAL_EVENT_ID = "SignalEventId";
    /**
     * Database table column for signalEventId property
     */
    public final static ColumnName COLUMN_SIGNAL_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_EVENT_ID);

    private static final String COLUMN_NAME_SECURITY_SYSTEM_ID = "SecuritySystemId";
    /**
     * Database table column for securitySystemId property
     */
    public final static ColumnName COLUMN_SECURITY_SYSTEM_ID = new ColumnName(TABLENAME, COLUMN_NAME_SECURITY_SYSTEM_ID);

    private static final String COLUMN_NAME_APPLICATION_ID = "ApplicationId";
    /**
     * Database table column for applicationId property
     */
    public final static ColumnName COLUMN_APPLICATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_APPLICATION_ID);

    private static final String COLUMN_NAME_SIGNAL_CODE = "SignalCode";
    /**
     * Database table column for signalCode property
     */
    public final static ColumnName COLUMN_SIGNAL_CODE = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_CODE);

    private static final String COLUMN_NAME_SENT_TIMESTAMP = "SentTimestamp";
    /**
     * Database table column for sentTimestamp property
     */
    public final static ColumnName COLUMN_SENT_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_SENT_TIMESTAMP);

    private static final String COLUMN_NAME_SENT_BY_ID = "SentById";
    /**
     * Database table column for sentById property
     */
    public final static ColumnName COLUMN_SENT_BY_ID = new ColumnName(TABLENAME, COLUMN_NAME_SENT_BY_ID);

    private static final String COLUMN_NAME_SENT_BY_TASK_ID = "SentByTaskId";
    /**
     * Database table column for sentByTaskId property
     */
    public final static ColumnName COLUMN_SENT_BY_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_SENT_BY_TASK_ID);

    private static final String COLUMN_NAME_SENT_BY_PROCESS_ELEMENT_PID = "SentByProcessElementPid";
    /**
     * Database table column for sentByProcessElementPid property
     */
    public final static ColumnName COLUMN_SENT_BY_PROCESS_ELEMENT_PID = new ColumnName(TABLENAME, COLUMN_NAME_SENT_BY_PROCESS_ELEMENT_PID);

    /**
     * Creates a new instance.
     * @param database the database persistency service.
     */
    public DbSignalEventData(ch.veltavan.ivy.persistence.db.DatabasePersistencyService database) {
        // Describes the table to the base class: a LONG key type, then the columns in a fixed
        // order. The key comes first and the parent key second, followed by applicationId,
        // signalCode, sentTimestamp, sentById, sentByTaskId and sentByProcessElementPid, none with
        // options. The insert binding uses this same order for its indexes 1 to 8. A column added
        // here therefore needs a setter at the right index in both write methods and a matching
        // constructor argument in createObjectFromResultSet.
        super(database,ch.veltavan.ivy.workflow.internal.data.SignalEventData.class, new ch.veltavan.ivy.persistence.restricted.db.meta.Table(TABLENAME, ch.veltavan.ivy.persistence.restricted.db.meta.KeyType.LONG, Arrays.asList(new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn[] {new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(PRIMARY_KEY_COLUMN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(PARENT_FOREIGN_KEY_COLUMN, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PARENT_KEY}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_APPLICATION_ID, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SIGNAL_CODE, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.VARCHAR, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SENT_TIMESTAMP, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.DATETIME, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SENT_BY_ID, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.VARCHAR, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SENT_BY_TASK_ID, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.BIGINT, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {}), new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn(COLUMN_SENT_BY_PROCESS_ELEMENT_PID, ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type.VARCHAR, new ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option[] {})})));
    }

    /**
     * Reads the current row by column name rather than by position, so the column order of the
     * result set does not matter. The eight values reach the SignalEventData constructor in the
     * same order as the Table columns.
     */
    @Override
    protected ch.veltavan.ivy.workflow.internal.data.SignalEventData createObjectFromResultSet(java.sql.ResultSet result) throws ch.veltavan.ivy.persistence.PersistencyException, java.sql.SQLException {
        // signalCode is read with the flags false, false, while sentById and
        // sentByProcessElementPid use true, false. The write methods pass the matching first flag,
        // false for signalCode and true for the other two, so keep each column's flags consistent
        // across read, insert and update.
        return new ch.veltavan.ivy.workflow.internal.data.SignalEventData(database.getLong(result, COLUMN_NAME_SIGNAL_EVENT_ID),database.getLong(result, COLUMN_NAME_SECURITY_SYSTEM_ID),database.getLong(result, COLUMN_NAME_APPLICATION_ID),database.getString(result, COLUMN_NAME_SIGNAL_CODE, false, false),database.getDate(result, COLUMN_NAME_SENT_TIMESTAMP, false),database.getString(result, COLUMN_NAME_SENT_BY_ID, true, false),database.getLong(result, COLUMN_NAME_SENT_BY_TASK_ID),database.getString(result, COLUMN_NAME_SENT_BY_PROCESS_ELEMENT_PID, true, false));
    }

    /**
     * Binds the seven non-key columns at indexes 1 to 7 in Table order and the primary key last at
     * index 8, unlike the insert, where the key comes first. JDBC binds by placeholder index, so
     * these positions must follow the placeholder order of the statement the base class prepares.
     */
    @Override
    protected void writeDataToUpdateStatement(ch.veltavan.ivy.workflow.internal.data.SignalEventData data, java.sql.PreparedStatement stmt) {
        // securitySystemId is bound against PARENT_FOREIGN_KEY_COLUMN rather than
        // COLUMN_SECURITY_SYSTEM_ID; both name the same column.
        database.setLong(stmt, 1, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
        database.setLong(stmt, 2, data.getApplicationId(), COLUMN_APPLICATION_ID);
        // The literal 200 here, 210 for sentById and 200 for sentByProcessElementPid are repeated
        // unchanged in writeDataToInsertStatement, so change them in both places together.
        database.setString(stmt, 3, data.getSignalCode(), false, false, false, 200 , COLUMN_SIGNAL_CODE);
        database.setDate(stmt, 4, data.getSentTimestamp(), false, COLUMN_SENT_TIMESTAMP);
        database.setString(stmt, 5, data.getSentById(), true, false, false, 210 , COLUMN_SENT_BY_ID);
        database.setLong(stmt, 6, data.getSentByTaskId(), COLUMN_SENT_BY_TASK_ID);
        database.setString(stmt, 7, data.getSentByProcessElementPid(), true, false, false, 200 , COLUMN_SENT_BY_PROCESS_ELEMENT_PID);
        database.setLong(stmt, 8, data.getSignalEventId(), PRIMARY_KEY_COLUMN);
    }

    /**
     * Binds all eight columns at indexes 1 to 8 in exactly the order of the Table definition,
     * starting with the primary key.
     */
    @Override
    protected void writeDataToInsertStatement(ch.veltavan.ivy.workflow.internal.data.SignalEventData data, java.sql.PreparedStatement stmt) {

        // The key value comes from data.getSignalEventId(); this class does not generate one, so
        // it has to be set on the data before insert.
        database.setLong(stmt, 1, data.getSignalEventId(), PRIMARY_KEY_COLUMN);
        database.setLong(stmt, 2, data.getSecuritySystemId(), PARENT_FOREIGN_KEY_COLUMN);
        database.setLong(stmt, 3, data.getApplicationId(), COLUMN_APPLICATION_ID);
        database.setString(stmt, 4, data.getSignalCode(), false, false, false, 200 , COLUMN_SIGNAL_CODE);
        // sentTimestamp uses the same false flag that getDate receives on the read path.
        database.setDate(stmt, 5, data.getSentTimestamp(), false, COLUMN_SENT_TIMESTAMP);
        database.setString(stmt, 6, data.getSentById(), true, false, false, 210 , COLUMN_SENT_BY_ID);
        database.setLong(stmt, 7, data.getSentByTaskId(), COLUMN_SENT_BY_TASK_ID);
        database.setString(stmt, 8, data.getSentByProcessElementPid(), true, false, false, 200 , COLUMN_SENT_BY_PROCESS_ELEMENT_PID);
    }
}
