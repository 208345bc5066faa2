/*
 * Maps TaskEndData objects to rows of the three-column IWA_TaskEnd table. Its parent key column is
 * named TaskElementId, the same name as the key column of the task element table. The base class
 * receives the layout from the constructor and calls the three overrides to build objects from
 * rows and to fill insert and update statements.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.TaskEndData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbTaskEndData extends DatabaseTableClassPersistencyService<TaskEndData>
{
  public static final String TABLENAME = "IWA_TaskEnd";

  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskEndId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * PARENT_FOREIGN_KEY_COLUMN and COLUMN_TASK_ELEMENT_ID below are built from this one name, so
   * both constants denote the same column.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskElementId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_TASK_END_ID = "TaskEndId";
  public static final ColumnName COLUMN_TASK_END_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_TASK_END_ID);

  private static final String COLUMN_NAME_TASK_ELEMENT_ID = "TaskElementId";
  public static final ColumnName COLUMN_TASK_ELEMENT_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_TASK_ELEMENT_ID);

  private static final String COLUMN_NAME_JOIN_PATH_ID = "JoinPathId";
  public static final ColumnName COLUMN_JOIN_PATH_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_JOIN_PATH_ID);

  public DbTaskEndData(DatabasePersistencyService database)
  {
    // Columns are declared in the order key, parent, JoinPathId, and the insert binds in this same
    // order.
    super(database, TaskEndData.class,
          new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
                            new TableColumn(COLUMN_JOIN_PATH_ID, Type.INTEGER))));
  }

  @Override
  protected TaskEndData createObjectFromResultSet(ResultSet result) throws PersistencyException,
          SQLException
  {
    // JoinPathId is read with getInteger rather than getInt, which the integer columns of the task
    // element table use. Both writes use the matching setInteger, so reading and writing should
    // stay on the same pair.
    return new TaskEndData(database.getLong(result, COLUMN_NAME_TASK_END_ID),
            database.getLong(result, COLUMN_NAME_TASK_ELEMENT_ID),
            database.getInteger(result, COLUMN_NAME_JOIN_PATH_ID));
  }

  @Override
  protected void writeDataToUpdateStatement(TaskEndData data, PreparedStatement stmt)
  {
    // The parent key and JoinPathId take indexes 1 and 2, and the key follows at 3 after the
    // non-key columns. This is the same key-last placement used by the other table classes here.
    database.setLong(stmt, 1, data.getTaskElementId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setInteger(stmt, 2, data.getJoinPathId(), COLUMN_JOIN_PATH_ID);
    database.setLong(stmt, 3, data.getTaskEndId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(TaskEndData data, PreparedStatement stmt)
  {
    // Key, parent and JoinPathId are bound at 1 to 3 as declared in the constructor. The key comes
    // from the data object rather than being left to the database.
    database.setLong(stmt, 1, data.getTaskEndId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskElementId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setInteger(stmt, 3, data.getJoinPathId(), COLUMN_JOIN_PATH_ID);
  }

}
