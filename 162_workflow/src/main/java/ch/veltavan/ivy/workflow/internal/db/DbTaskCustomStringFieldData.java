package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.TaskCustomStringFieldData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * @generated
 */
public class DbTaskCustomStringFieldData extends DatabaseTableClassPersistencyService<TaskCustomStringFieldData>
{
  /**
   * @generated
   */
  public static final String TABLENAME = "IWA_TaskCustomStringField";

  /**
   * @generated
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskCustomStringFieldId";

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
  private static final String COLUMN_NAME_TASK_CUSTOM_STRING_FIELD_ID = "TaskCustomStringFieldId";
  
  /**
   * @generated
   */
  public static final ColumnName COLUMN_TASK_CUSTOM_STRING_FIELD_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_CUSTOM_STRING_FIELD_ID);
  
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
  public DbTaskCustomStringFieldData(DatabasePersistencyService database)
  {
    super(database, TaskCustomStringFieldData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
      new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, new TableColumn.Option[] {
        TableColumn.Option.PRIMARY_KEY
      }),
      new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, new TableColumn.Option[] {
        TableColumn.Option.PARENT_KEY
      }),
      new TableColumn(COLUMN_NAME, TableColumn.Type.VARCHAR, new TableColumn.Option[] {}),
      new TableColumn(COLUMN_VALUE, TableColumn.Type.VARCHAR, new TableColumn.Option[] {})
    )));
  }
  
  /**
   * @generated
   */
  @Override
  protected TaskCustomStringFieldData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    return new TaskCustomStringFieldData(
      database.getLong(result, COLUMN_NAME_TASK_CUSTOM_STRING_FIELD_ID),
      database.getLong(result, COLUMN_NAME_TASK_ID),
      database.getString(result, COLUMN_NAME_NAME, false, false),
      database.getString(result, COLUMN_NAME_VALUE, false, false)
    );
  }
  
  /**
   * @generated
   */
  @Override
  protected void writeDataToUpdateStatement(TaskCustomStringFieldData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 2, data.getName(),
      false, false, false, 200,
      COLUMN_NAME);
    database.setString(stmt, 3, data.getValue(),
      false, false, false, 2000,
      COLUMN_VALUE);
    database.setLong(stmt, 4, data.getTaskCustomStringFieldId(), PRIMARY_KEY_COLUMN);
  }
  
  /**
   * @generated
   */
  @Override
  protected void writeDataToInsertStatement(TaskCustomStringFieldData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskCustomStringFieldId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getName(),
      false, false, false, 200,
      COLUMN_NAME);
    database.setString(stmt, 4, data.getValue(),
      false, false, false, 2000,
      COLUMN_VALUE);
  }
  
}
