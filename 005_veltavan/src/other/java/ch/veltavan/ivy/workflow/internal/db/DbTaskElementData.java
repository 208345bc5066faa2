package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.TaskElementData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Maps TaskElementData to the IWA_TaskElement table, one row per object. Rows are keyed by a long
 * TaskElementId and belong to a parent through ProjectId.
 */
public class DbTaskElementData extends DatabaseTableClassPersistencyService<TaskElementData>
{
  //
  // public static constants
  //

  /** The database table name. */
  public static final String TABLENAME = "IWA_TaskElement";

  /** Primary key column. */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskElementId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /** Foreign key column (parent). */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ProjectId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  /** Column names. */
  private static final String COLUMN_NAME_TASK_ELEMENT_ID = "TaskElementId";
  /**
   * Holds the same column name as PRIMARY_KEY_COLUMN, so both refer to the one TaskElementId
   * column.
   */
  public static final ColumnName COLUMN_TASK_ELEMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ELEMENT_ID);
  private static final String COLUMN_NAME_PROJECT_ID = "ProjectId";
  public static final ColumnName COLUMN_PROJECT_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROJECT_ID);
  private static final String COLUMN_NAME_PROCESS_ELEMENT_ID = "ProcessElementId";
  public static final ColumnName COLUMN_PROCESS_ELEMENT_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_ELEMENT_ID);
  private static final String COLUMN_NAME_JOIN_PATHES = "JoinPathes";
  public static final ColumnName COLUMN_JOIN_PATHES = new ColumnName(TABLENAME, COLUMN_NAME_JOIN_PATHES);
  private static final String COLUMN_NAME_KIND = "Kind";
  public static final ColumnName COLUMN_KIND = new ColumnName(TABLENAME, COLUMN_NAME_KIND);

  //
  // public constructors
  //

  /**
   * Constructor.
   *
   * @param db The database.
   */
  public DbTaskElementData(DatabasePersistencyService db)
  {
    // The insert binds its parameters in the column order given here. Keep the two in step when
    // adding or moving a column.
    super(db, TaskElementData.class, new Table(TABLENAME, KeyType.LONG,
        Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                      new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PARENT_KEY),
                      new TableColumn(COLUMN_PROCESS_ELEMENT_ID, Type.VARCHAR),
                      new TableColumn(COLUMN_JOIN_PATHES, Type.INTEGER),
                      new TableColumn(COLUMN_KIND, Type.INTEGER))));
  }

  //
  // protected methods
  //

  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#createObjectFromResultSet(java.sql.ResultSet)
   */
  @Override
  protected TaskElementData createObjectFromResultSet(ResultSet result)
  throws PersistencyException, SQLException
  {
    // Columns are read by name, so the result set's column order does not matter. The constructor
    // arguments are positional, though, and must stay in this order.
    return new TaskElementData(
        database.getLong(result, COLUMN_NAME_TASK_ELEMENT_ID),
        database.getLong(result, COLUMN_NAME_PROJECT_ID),
        database.getString(result, COLUMN_NAME_PROCESS_ELEMENT_ID, false, false),
        database.getInt(result, COLUMN_NAME_JOIN_PATHES),
        database.getInt(result, COLUMN_NAME_KIND));
  }
  
  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#writeDataToUpdateStatement(java.lang.Object, java.sql.PreparedStatement)
   */
  @Override
  protected void writeDataToUpdateStatement(TaskElementData obj_p, PreparedStatement stmt_p)
  {
    // Every column but the key is bound first and the key last, at index 5. So each update index
    // is the insert index minus one.
    database.setLong(stmt_p, 1, obj_p.getProjectId(), PARENT_FOREIGN_KEY_COLUMN);
    // Pass the same flags and 200 as in the insert so both paths store the process element id
    // alike.
    database.setString(stmt_p, 2, obj_p.getProcessElementId(), false, false, false, 200, COLUMN_PROCESS_ELEMENT_ID);
    database.setInt(stmt_p, 3, obj_p.getJoinPathes(), COLUMN_JOIN_PATHES);
    database.setInt(stmt_p, 4, obj_p.getKind(), COLUMN_KIND);
    database.setLong(stmt_p, 5, obj_p.getTaskElementId(), PRIMARY_KEY_COLUMN);
  }
  
  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#writeDataToInsertStatement(java.lang.Object, java.sql.PreparedStatement)
   */
  @Override
  protected void writeDataToInsertStatement(TaskElementData obj_p, PreparedStatement stmt_p)
  {
    database.setLong(stmt_p, 1, obj_p.getTaskElementId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt_p, 2, obj_p.getProjectId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt_p, 3, obj_p.getProcessElementId(), false, false, false, 200, COLUMN_PROCESS_ELEMENT_ID);
    database.setInt(stmt_p, 4, obj_p.getJoinPathes(), COLUMN_JOIN_PATHES);
    database.setInt(stmt_p, 5, obj_p.getKind(), COLUMN_KIND);
  }

}
