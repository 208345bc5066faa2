/*
 * Maps SignaledTaskData objects to the IWA_SignaledTask table, which has three columns: the
 * SignaledTaskId primary key, a SignalCodePattern text column and a ReceivedSignalEventId long.
 * createObjectFromResultSet reads the three columns by name. The insert and update methods bind
 * them by position, with the key first on insert and last on update. Unlike the signal event
 * table, no parent key column is declared.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.SignaledTaskData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database persistency for SignaledTaskData objects.
 * 
 */
public class DbSignaledTaskData extends DatabaseTableClassPersistencyService<SignaledTaskData>
{
  /**
   * The pattern column carries CONVERT_EMPTY_STRING_TO_NULL. It is also the only string in this
   * class whose read and writes pass true as the second flag, so the column option and the call
   * flags line up.
   */
  public DbSignaledTaskData (DatabasePersistencyService database)
  {
    super(database,
          SignaledTaskData.class,
          new Table(TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                                  new TableColumn(COLUMN_SIGNAL_CODE_PATTERN, TableColumn.Type.VARCHAR, TableColumn.Option.CONVERT_EMPTY_STRING_TO_NULL),
                                  new TableColumn(COLUMN_RECEIVED_SIGNAL_EVENT_ID, TableColumn.Type.BIGINT))));
  }

  @Override
  protected SignaledTaskData createObjectFromResultSet (ResultSet result)
                                             throws PersistencyException, SQLException
  {
    // The arguments follow the constructor order: task id, pattern, then received signal event id.
    return new SignaledTaskData(database.getLong(result, COLUMN_NAME_SIGNALED_TASK_ID),
                                database.getString(result, COLUMN_NAME_SIGNAL_CODE_PATTERN, false, true),
                                database.getLong(result, COLUMN_NAME_RECEIVED_SIGNAL_EVENT_ID));
  }
  
  @Override
  protected void writeDataToUpdateStatement (SignaledTaskData data, PreparedStatement stmt)
  {
    // Update order is pattern at 1, received event id at 2 and key at 3. The key goes last to
    // match the update statement's placeholders.
    database.setString(stmt, 1, data.getSignalCodePattern(), false, true, false, 200, COLUMN_SIGNAL_CODE_PATTERN);
    database.setLong(stmt, 2, data.getReceivedSignalEventId(), COLUMN_RECEIVED_SIGNAL_EVENT_ID);
    database.setLong(stmt, 3, data.getSignaledTaskId(), PRIMARY_KEY_COLUMN);
  }
  
  @Override
  protected void writeDataToInsertStatement (SignaledTaskData data, PreparedStatement stmt)
  {
    // Insert order follows the declared column list: key at 1, pattern at 2, received event id at
    // 3. The pattern's flags and the numeric argument 200 are the same as in the update method.
    database.setLong(stmt, 1, data.getSignaledTaskId(), PRIMARY_KEY_COLUMN);
    database.setString(stmt, 2, data.getSignalCodePattern(), false, true, false, 200, COLUMN_SIGNAL_CODE_PATTERN);
    database.setLong(stmt, 3, data.getReceivedSignalEventId(), COLUMN_RECEIVED_SIGNAL_EVENT_ID);
  }
  
  public static final String TABLENAME = "IWA_SignaledTask";

  private static final String PRIMARY_KEY_COLUMN_NAME = "SignaledTaskId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /**
   * This holds the same string as the primary key name; the read method uses this constant while
   * the writers use PRIMARY_KEY_COLUMN.
   */
  private static final String COLUMN_NAME_SIGNALED_TASK_ID = "SignaledTaskId";
  public static final ColumnName COLUMN_SIGNALED_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_SIGNALED_TASK_ID);

  private static final String COLUMN_NAME_SIGNAL_CODE_PATTERN = "SignalCodePattern";
  public static final ColumnName COLUMN_SIGNAL_CODE_PATTERN = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_CODE_PATTERN);

  private static final String COLUMN_NAME_RECEIVED_SIGNAL_EVENT_ID = "ReceivedSignalEventId";
  public static final ColumnName COLUMN_RECEIVED_SIGNAL_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_RECEIVED_SIGNAL_EVENT_ID);
}
