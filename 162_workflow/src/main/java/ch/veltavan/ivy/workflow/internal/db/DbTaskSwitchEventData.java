/*
 * Persists TaskSwitchEventData rows in the IWA_TaskSwitchEvent table, where each row links a task
 * element to a case and records an execution timestamp. The constructor passes the base class a
 * four-column table in which CaseId is marked as the parent key. createObjectFromResultSet
 * rebuilds an object from a row, and the two write methods fill prepared insert and update
 * statements by index.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.TaskSwitchEventData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbTaskSwitchEventData extends DatabaseTableClassPersistencyService<TaskSwitchEventData>
{
  public static final String TABLENAME = "IWA_TaskSwitchEvent";
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskSwitchEventId";
  public static final ColumnName PRIMARY_KEY_COLUMN =
          new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * The parent key here is CaseId, not TaskElementId. PARENT_FOREIGN_KEY_COLUMN and COLUMN_CASE_ID
   * name the same column, as do PRIMARY_KEY_COLUMN and COLUMN_TASK_SWITCH_EVENT_ID, so a rename
   * has to touch both names of a pair.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "CaseId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN=
          new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_TASK_SWITCH_EVENT_ID = "TaskSwitchEventId";
  public static final ColumnName COLUMN_TASK_SWITCH_EVENT_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_TASK_SWITCH_EVENT_ID);
  private static final String COLUMN_NAME_TASK_ELEMENT_ID = "TaskElementId";
  public static final ColumnName COLUMN_TASK_ELEMENT_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_TASK_ELEMENT_ID);
  private static final String COLUMN_NAME_CASE_ID = "CaseId";
  public static final ColumnName COLUMN_CASE_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_CASE_ID);
  private static final String COLUMN_NAME_EXECUTION_TIMESTAMP = "ExecutionTimestamp";
  public static final ColumnName COLUMN_EXECUTION_TIMESTAMP =
          new ColumnName(TABLENAME, COLUMN_NAME_EXECUTION_TIMESTAMP);

  /**
   * TaskElementId is declared as a plain BIGINT with no option, so only the primary key and CaseId
   * carry key options.
   */
  public DbTaskSwitchEventData(DatabasePersistencyService database)
  {
    super(
            database,
            TaskSwitchEventData.class,
            new Table(
                    TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(
                            new TableColumn(
                                    PRIMARY_KEY_COLUMN,
                                    TableColumn.Type.BIGINT,
                                    TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(COLUMN_TASK_ELEMENT_ID, TableColumn.Type.BIGINT),
                            new TableColumn(
                                    PARENT_FOREIGN_KEY_COLUMN,
                                    TableColumn.Type.BIGINT,
                                    TableColumn.Option.PARENT_KEY),
                            new TableColumn(COLUMN_EXECUTION_TIMESTAMP, TableColumn.Type.DATETIME)
                    ))
            );
  }

  @Override
  protected TaskSwitchEventData createObjectFromResultSet(
          ResultSet result)
          throws PersistencyException, SQLException
  {
    // The constructor takes event id, case id, task element id and timestamp in that order, which
    // is not the column order of the table description. The false flag on this date read equals
    // the false passed to setDate in both write methods.
    return new TaskSwitchEventData(
            database.getLong(result, COLUMN_NAME_TASK_SWITCH_EVENT_ID),
            database.getLong(result, COLUMN_NAME_CASE_ID),
            database.getLong(result, COLUMN_NAME_TASK_ELEMENT_ID),
            database.getDate(result, COLUMN_NAME_EXECUTION_TIMESTAMP, false));
  }

  @Override
  protected void writeDataToUpdateStatement(
          TaskSwitchEventData data,
          PreparedStatement stmt)
  {
    // The update binds case id, element id and timestamp at indexes 1 to 3, and the primary key
    // last at 4. For example, event 9 of case 3 and element 5 gives 3, 5, timestamp, 9.
    database.setLong(stmt, 1, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskElementId(), COLUMN_TASK_ELEMENT_ID);
    database.setDate(stmt, 3, data.getExecutionTimestamp(), false, COLUMN_EXECUTION_TIMESTAMP);
    database.setLong(stmt, 4, data.getTaskSwitchEventId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(
          TaskSwitchEventData data,
          PreparedStatement stmt)
  {
    // The insert puts the primary key first and the case id second, ahead of the element id, which
    // differs from the order the columns are listed in the constructor. The indexes must match the
    // placeholders of the statement given to this method.
    database.setLong(stmt, 1, data.getTaskSwitchEventId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getCaseId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getTaskElementId(), COLUMN_TASK_ELEMENT_ID);
    database.setDate(stmt, 4, data.getExecutionTimestamp(), false, COLUMN_EXECUTION_TIMESTAMP);
  }
}
