package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.TaskDataData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * @generated
 */
public class DbTaskDataData extends DatabaseTableClassPersistencyService<TaskDataData>
{
  /**
   * @generated
   */
  public static final String TABLENAME = "IWA_TaskData";

  /**
   * @generated
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskId";

  /**
   * @generated
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * @generated
   */
  private static final String COLUMN_NAME_TASK_ID = "TaskId";
  
  /**
   * @generated
   */
  public static final ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  
  /**
   * @generated
   */
  private static final String COLUMN_NAME_TASK_DATA = "TaskData";
  
  /**
   * @generated
   */
  public static final ColumnName COLUMN_TASK_DATA = new ColumnName(TABLENAME, COLUMN_NAME_TASK_DATA);
  
  /**
   * @generated
   */
  public DbTaskDataData(DatabasePersistencyService database)
  {
    super(database, TaskDataData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
      new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, new TableColumn.Option[] {
        TableColumn.Option.PRIMARY_KEY
      }),
      new TableColumn(COLUMN_TASK_DATA, TableColumn.Type.BLOB, new TableColumn.Option[] {
        TableColumn.Option.LARGE_OBJECT
      })
    )));
  }
  
  /**
   * @generated
   */
  @Override
  protected TaskDataData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    return new TaskDataData(
      database.getLong(result, COLUMN_NAME_TASK_ID)
    );
  }
  
  /**
   * @generated
   */
  @Override
  protected void writeDataToUpdateStatement(TaskDataData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskId(), PRIMARY_KEY_COLUMN);
  }
  
  /**
   * @generated
   */
  @Override
  protected void writeDataToInsertStatement(TaskDataData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskId(), PRIMARY_KEY_COLUMN);
    database.setBlob(stmt, 2, new byte[0], false, COLUMN_TASK_DATA);
  }
  
}
