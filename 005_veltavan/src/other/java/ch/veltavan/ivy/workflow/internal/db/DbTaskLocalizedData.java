package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.TaskLocalizedData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Maps TaskLocalizedData to IWA_TaskLocalized. Each row holds a Name and Description for one
 * LanguageId, with TaskId as the parent key and LanguageId as a plain BIGINT column.
 */
public class DbTaskLocalizedData extends DatabaseTableClassPersistencyService<TaskLocalizedData>
{
  //
  // public static constants
  //

  /** The database table name. */
  public static final String TABLENAME = "IWA_TaskLocalized";
  
  /** Primary key column. */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskLocalizedId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  
  /** Foreign key column (parent). */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  
  /** Column names. */
  private static final String COLUMN_NAME_TASK_LOCALIZED_ID = "TaskLocalizedId";
  public static final ColumnName COLUMN_TASK_LOCALIZED_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_LOCALIZED_ID);
  private static final String COLUMN_NAME_TASK_ID = "TaskId";
  public static final ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private static final String COLUMN_NAME_LANGUAGE_ID = "LanguageId";
  public static final ColumnName COLUMN_LANGUAGE_ID = new ColumnName(TABLENAME, COLUMN_NAME_LANGUAGE_ID);
  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME, COLUMN_NAME_DESCRIPTION);

  //
  // public constructors
  //

  /**
   * Constructor.
   *
   * @param db The database.
   */
  public DbTaskLocalizedData(DatabasePersistencyService db)
  {
    // Name is the only column here declared with CONVERT_EMPTY_STRING_TO_NULL. Description is
    // declared CLOB, which is why it is read and written through the clob calls rather than the
    // string ones.
    super(db, TaskLocalizedData.class, new Table(TABLENAME, KeyType.LONG,
        Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                      new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, TableColumn.Option.PARENT_KEY),
                      new TableColumn(COLUMN_LANGUAGE_ID, Type.BIGINT),
                      new TableColumn(COLUMN_NAME, Type.VARCHAR, TableColumn.Option.CONVERT_EMPTY_STRING_TO_NULL),
                      new TableColumn(COLUMN_DESCRIPTION, Type.CLOB))));
  }

  //
  // protected methods
  //

  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#createObjectFromResultSet(java.sql.ResultSet)
   */
  @Override
  protected TaskLocalizedData createObjectFromResultSet(ResultSet result)
  throws PersistencyException, SQLException
  {
    // Name is read with flags false, true, unlike the other string reads shown, which pass false,
    // false. These flags belong with the ones setString gets for this column.
    return new TaskLocalizedData(
        database.getLong(result, COLUMN_NAME_TASK_LOCALIZED_ID),
        database.getLong(result, COLUMN_NAME_TASK_ID),
        database.getLong(result, COLUMN_NAME_LANGUAGE_ID),
        database.getString(result, COLUMN_NAME_NAME, false, true),
        database.getClob(result, COLUMN_NAME_DESCRIPTION, false, false) );
  }
  
  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#writeDataToUpdateStatement(java.lang.Object, java.sql.PreparedStatement)
   */
  @Override
  protected void writeDataToUpdateStatement(TaskLocalizedData obj_p, PreparedStatement stmt_p)
  {
    database.setLong(stmt_p, 1, obj_p.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt_p, 2, obj_p.getLanguageId(), COLUMN_LANGUAGE_ID);
    // Name is written with flags false, true, true, where other string columns pass false three
    // times. Update and insert must pass the same flags and 200.
    database.setString(stmt_p, 3, obj_p.getName(), false, true, true, 200, COLUMN_NAME);
    database.setClob(stmt_p, 4, obj_p.getDescription(), false, false, COLUMN_DESCRIPTION);
    // The key is bound last, at index 5. Every other index is the insert index minus one.
    database.setLong(stmt_p, 5, obj_p.getTaskLocalizedId(), PRIMARY_KEY_COLUMN);
  }
  
  /**
   * @see ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService#writeDataToInsertStatement(java.lang.Object, java.sql.PreparedStatement)
   */
  @Override
  protected void writeDataToInsertStatement(TaskLocalizedData obj_p, PreparedStatement stmt_p)
  {
    database.setLong(stmt_p, 1, obj_p.getTaskLocalizedId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt_p, 2, obj_p.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt_p, 3, obj_p.getLanguageId(), COLUMN_LANGUAGE_ID);
    database.setString(stmt_p, 4, obj_p.getName(), false, true, true, 200, COLUMN_NAME);
    database.setClob(stmt_p, 5, obj_p.getDescription(), false, false, COLUMN_DESCRIPTION);
  }

}
