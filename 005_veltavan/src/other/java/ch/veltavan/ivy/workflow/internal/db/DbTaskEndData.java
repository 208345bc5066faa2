package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.TaskEndData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Maps TaskEndData to IWA_TaskEnd. Each row belongs to a parent through TaskElementId, the same
 * column name that is the primary key of IWA_TaskElement.
 */
public class DbTaskEndData extends DatabaseTableClassPersistencyService<TaskEndData>
{
  //
  // public static constants
  //

  /** The database table name. */
  public static final String TABLENAME = "IWA_TaskEnd";

  /** Primary key column. */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskEndId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /** Foreign key column (parent). */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskElementId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  /** Column names. */
  private static final String COLUMN_NAME_TASK_END_ID = "TaskEndId";
  public static final ColumnName COLUMN_TASK_END_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_END_ID);
  private static final String COLUMN_NAME_TASK_ELEMENT_ID = "TaskElementId";
  public static final ColumnName COLUMN_TASK_ELEMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ELEMENT_ID);
  private static final String COLUMN_NAME_JOIN_PATH_ID = "JoinPathId";
  public static final ColumnName COLUMN_JOIN_PATH_ID = new ColumnName(TABLENAME, COLUMN_NAME_JOIN_PATH_ID);

  //
  // public constructors
  //

  /**
   * Constructor.
   *
   * @param db The database.
   */
  public DbTaskEndData(DatabasePersistencyService db)
  {
    super(db, TaskEndData.class, new Table(TABLENAME, KeyType.LONG,
        Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                      new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PARENT_KEY),
                      new TableColumn(COLUMN_JOIN_PATH_ID, Type.INTEGER))));
  }

  //
  // protected methods
  //

  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#createObjectFromResultSet(java.sql.ResultSet)
   */
  @Override
  protected TaskEndData createObjectFromResultSet(ResultSet result)
  throws PersistencyException, SQLException
  {
    // JoinPathId is read with getInteger, while the int columns of IWA_TaskElement use getInt.
    // Keep it paired with setInteger on write.
    return new TaskEndData(
        database.getLong(result, COLUMN_NAME_TASK_END_ID),
        database.getLong(result, COLUMN_NAME_TASK_ELEMENT_ID),
        database.getInteger(result, COLUMN_NAME_JOIN_PATH_ID));
  }
  
  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#writeDataToUpdateStatement(java.lang.Object, java.sql.PreparedStatement)
   */
  @Override
  protected void writeDataToUpdateStatement(TaskEndData obj_p, PreparedStatement stmt_p)
  {
    // The key is bound last, at index 3, after the parent and the join path. In the insert it
    // comes first.
    database.setLong(stmt_p, 1, obj_p.getTaskElementId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setInteger(stmt_p, 2, obj_p.getJoinPathId(), COLUMN_JOIN_PATH_ID);
    database.setLong(stmt_p, 3, obj_p.getTaskEndId(), PRIMARY_KEY_COLUMN);
  }
  
  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#writeDataToInsertStatement(java.lang.Object, java.sql.PreparedStatement)
   */
  @Override
  protected void writeDataToInsertStatement(TaskEndData obj_p, PreparedStatement stmt_p)
  {
    // Indices follow the column order declared in the constructor: key, parent, join path.
    database.setLong(stmt_p, 1, obj_p.getTaskEndId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt_p, 2, obj_p.getTaskElementId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setInteger(stmt_p, 3, obj_p.getJoinPathId(), COLUMN_JOIN_PATH_ID);
  }

}
