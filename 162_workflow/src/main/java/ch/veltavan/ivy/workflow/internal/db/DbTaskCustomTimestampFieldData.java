package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomTimestampFieldData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * @generated
 */
public class DbTaskCustomTimestampFieldData extends DatabaseTableClassPersistencyService<TaskCustomTimestampFieldData>
{
  /**
   * @generated
   */
  public static final String TABLENAME = "IWA_TaskCustomTimestampField";

  /**
   * @generated
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskCustomTimestampFieldId";

  /**
   * @generated
   */
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * @generated
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskId";

  /**
   * @generated
   */
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  /**
   * @generated
   */
  private static final String COLUMN_NAME_TASK_CUSTOM_TIMESTAMP_FIELD_ID = "TaskCustomTimestampFieldId";
  
  /**
   * @generated
   */
  public static final ColumnName COLUMN_TASK_CUSTOM_TIMESTAMP_FIELD_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_CUSTOM_TIMESTAMP_FIELD_ID);
  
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
  private static final String COLUMN_NAME_NAME = "Name";
  
  /**
   * @generated
   */
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  
  /**
   * @generated
   */
  private static final String COLUMN_NAME_VALUE = "Value";
  
  /**
   * @generated
   */
  public static final ColumnName COLUMN_VALUE = new ColumnName(TABLENAME, COLUMN_NAME_VALUE);
  
  /**
   * @generated
   */
  public DbTaskCustomTimestampFieldData(DatabasePersistencyService database)
  {
    super(database, TaskCustomTimestampFieldData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
      new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, new TableColumn.Option[] {
        TableColumn.Option.PRIMARY_KEY
      }),
      new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, new TableColumn.Option[] {
        TableColumn.Option.PARENT_KEY
      }),
      new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR, new TableColumn.Option[] {}),
      new TableColumn(COLUMN_VALUE, TableColumn.Type.DATETIME, new TableColumn.Option[] {})
    )));
  }
  
  /**
   * @generated
   */
  @Override
  protected TaskCustomTimestampFieldData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    return new TaskCustomTimestampFieldData(
      database.getLong(result, COLUMN_NAME_TASK_CUSTOM_TIMESTAMP_FIELD_ID),
      database.getLong(result, COLUMN_NAME_TASK_ID),
      database.getString(result, COLUMN_NAME_NAME, false, false),
      database.getDate(result, COLUMN_NAME_VALUE, false)
    );
  }
  
  /**
   * @generated
   */
  @Override
  protected void writeDataToUpdateStatement(TaskCustomTimestampFieldData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getName(),
      false, false, false, 200,
      COLUMN_NAME);
    database.setDate(stmt, 3, data.getValue(), false, COLUMN_VALUE);
    database.setLong(stmt, 4, data.getTaskCustomTimestampFieldId(), PRIMARY_KEY_COLUMN);
  }
  
  /**
   * @generated
   */
  @Override
  protected void writeDataToInsertStatement(TaskCustomTimestampFieldData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskCustomTimestampFieldId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getName(),
      false, false, false, 200,
      COLUMN_NAME);
    database.setDate(stmt, 4, data.getValue(), false, COLUMN_VALUE);
  }
  
}
