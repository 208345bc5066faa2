/*
 * Maps TaskBoundarySignalEventReceiverData objects to the table IWA_TaskSignalEventReceiver, whose
 * name differs from the class name. It declares five columns: the TaskSignalEventId key, the
 * WaitingTaskId parent key, a SignalCodePattern text column and two long ids for the signaled task
 * start and the started signaled task. Reading goes by column name. Insert binds the key first and
 * update binds it last, with the other four columns in declared order.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Database persistency for TaskBoundarySignalEventReceiverData objects.
 * 
 */
public class DbTaskBoundarySignalEventReceiverData extends DatabaseTableClassPersistencyService<TaskBoundarySignalEventReceiverData>
{
  /**
   * WaitingTaskId is the column marked PARENT_KEY. The pattern column carries
   * CONVERT_EMPTY_STRING_TO_NULL, which matches the true second flag used when reading and writing
   * that string.
   */
  public DbTaskBoundarySignalEventReceiverData (DatabasePersistencyService database)
  {
    super(database,
          TaskBoundarySignalEventReceiverData.class,
          new Table(TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                                  new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                                  new TableColumn(COLUMN_SIGNAL_CODE_PATTERN, TableColumn.Type.VARCHAR, TableColumn.Option.CONVERT_EMPTY_STRING_TO_NULL),
                                  new TableColumn(COLUMN_SIGNALED_TASK_TASK_START_ID, TableColumn.Type.BIGINT),
                                  new TableColumn(COLUMN_STARTED_SIGNALED_TASK_ID, TableColumn.Type.BIGINT))));
  }

  @Override
  protected TaskBoundarySignalEventReceiverData createObjectFromResultSet (ResultSet result)
                                                                          throws PersistencyException, SQLException
  {
    // The arguments are, in order: key, waiting task id, pattern, then the two signaled-task ids.
    // The last two getLong calls look alike, so swapping their column names would compile and
    // silently exchange the two values.
    return new TaskBoundarySignalEventReceiverData(database.getLong(result, COLUMN_NAME_TASK_SIGNAL_EVENT_ID),
                                                   database.getLong(result, COLUMN_NAME_WAITING_TASK_ID),
                                                   database.getString(result, COLUMN_NAME_SIGNAL_CODE_PATTERN, false, true),
                                                   database.getLong(result, COLUMN_NAME_SIGNALED_TASK_TASK_START_ID),
                                                   database.getLong(result, COLUMN_NAME_STARTED_SIGNALED_TASK_ID));
  }
  
  @Override
  protected void writeDataToUpdateStatement (TaskBoundarySignalEventReceiverData data, PreparedStatement stmt)
  {
    // The four non-key columns take indexes 1 to 4 in declared order and the key takes 5. For
    // example, the started signaled task id goes to index 4 here but to index 5 on insert.
    database.setLong(stmt, 1, data.getWaitingTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getSignalCodePattern(), false, true, false, 200, COLUMN_SIGNAL_CODE_PATTERN);
    database.setLong(stmt, 3, data.getSignaledTaskTaskStartId(), COLUMN_SIGNALED_TASK_TASK_START_ID);
    database.setLong(stmt, 4, data.getStartedSignaledTaskId(), COLUMN_STARTED_SIGNALED_TASK_ID);
    database.setLong(stmt, 5, data.getTaskSignalEventId(), PRIMARY_KEY_COLUMN);
  }
  
  @Override
  protected void writeDataToInsertStatement (TaskBoundarySignalEventReceiverData data, PreparedStatement stmt)
  {
    // Binds the key first, then the parent key and the rest in the order of the Table column list.
    // These positions must match the insert statement's placeholders.
    database.setLong(stmt, 1, data.getTaskSignalEventId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getWaitingTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getSignalCodePattern(), false, true, false, 200, COLUMN_SIGNAL_CODE_PATTERN);
    database.setLong(stmt, 4, data.getSignaledTaskTaskStartId(), COLUMN_SIGNALED_TASK_TASK_START_ID);
    database.setLong(stmt, 5, data.getStartedSignaledTaskId(), COLUMN_STARTED_SIGNALED_TASK_ID);
  }
  
  public static final String TABLENAME = "IWA_TaskSignalEventReceiver";
  
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskSignalEventId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "WaitingTaskId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  
  /**
   * TaskSignalEventId and WaitingTaskId repeat the key name strings. The read method uses these
   * constants, while the write methods use the key constants for the same columns.
   */
  private static final String COLUMN_NAME_TASK_SIGNAL_EVENT_ID = "TaskSignalEventId";
  public static final ColumnName COLUMN_TASK_SIGNAL_EVENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_SIGNAL_EVENT_ID);
  
  private static final String COLUMN_NAME_WAITING_TASK_ID = "WaitingTaskId";
  public static final ColumnName COLUMN_WAITING_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_WAITING_TASK_ID);
  
  private static final String COLUMN_NAME_SIGNAL_CODE_PATTERN = "SignalCodePattern";
  public static final ColumnName COLUMN_SIGNAL_CODE_PATTERN = new ColumnName(TABLENAME, COLUMN_NAME_SIGNAL_CODE_PATTERN);
    
  private static final String COLUMN_NAME_SIGNALED_TASK_TASK_START_ID = "SignaledTaskTaskStartId";
  public static final ColumnName COLUMN_SIGNALED_TASK_TASK_START_ID = new ColumnName(TABLENAME, COLUMN_NAME_SIGNALED_TASK_TASK_START_ID);
  
  private static final String COLUMN_NAME_STARTED_SIGNALED_TASK_ID = "StartedSignaledTaskId";
  public static final ColumnName COLUMN_STARTED_SIGNALED_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_STARTED_SIGNALED_TASK_ID);
}
