/*
 * Maps TaskLocalizedData objects to rows of the IWA_TaskLocalized table. Each row holds a
 * LanguageId, a VARCHAR Name and a CLOB Description under a parent key named TaskId. The
 * constructor passes the layout to the generic base class, which calls the three overrides to read
 * rows and to fill insert and update statements. The text columns use the string and CLOB helpers
 * of the database service with fixed flag arguments that the read and the two write paths repeat.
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
import ch.veltavan.ivy.workflow.internal.data.TaskLocalizedData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbTaskLocalizedData extends DatabaseTableClassPersistencyService<TaskLocalizedData>
{
  public static final String TABLENAME = "IWA_TaskLocalized";

  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskLocalizedId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  /**
   * The parent key and COLUMN_TASK_ID below are built from the same name, so they denote one
   * column.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);

  private static final String COLUMN_NAME_TASK_LOCALIZED_ID = "TaskLocalizedId";
  public static final ColumnName COLUMN_TASK_LOCALIZED_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_TASK_LOCALIZED_ID);

  private static final String COLUMN_NAME_TASK_ID = "TaskId";
  public static final ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_TASK_ID);

  private static final String COLUMN_NAME_LANGUAGE_ID = "LanguageId";
  public static final ColumnName COLUMN_LANGUAGE_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_LANGUAGE_ID);

  private static final String COLUMN_NAME_NAME = "Name";
  public static final ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);

  private static final String COLUMN_NAME_DESCRIPTION = "Description";
  public static final ColumnName COLUMN_DESCRIPTION = new ColumnName(TABLENAME,
          COLUMN_NAME_DESCRIPTION);

  public DbTaskLocalizedData(DatabasePersistencyService database)
  {
    // Five columns in the order key, parent, LanguageId, Name, Description. The insert binds its
    // five parameters in exactly this order. Description is the only CLOB column in this group of
    // tables, so it is read and written through the CLOB helpers instead of the string ones.
    super(database, TaskLocalizedData.class,
          new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
                            new TableColumn(COLUMN_LANGUAGE_ID, Type.BIGINT),
                            new TableColumn(COLUMN_NAME, Type.VARCHAR),
                            new TableColumn(COLUMN_DESCRIPTION, Type.CLOB))));
  }

  @Override
  protected TaskLocalizedData createObjectFromResultSet(ResultSet result) throws PersistencyException,
          SQLException
  {
    // Name is read with the flags false, true, while Description goes through getClob with false,
    // false. The arguments follow the TaskLocalizedData constructor order.
    return new TaskLocalizedData(database.getLong(result, COLUMN_NAME_TASK_LOCALIZED_ID),
                                 database.getLong(result, COLUMN_NAME_TASK_ID),
                                 database.getLong(result, COLUMN_NAME_LANGUAGE_ID),
                                 database.getString(result, COLUMN_NAME_NAME, false, true),
                                 database.getClob(result, COLUMN_NAME_DESCRIPTION, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(TaskLocalizedData data, PreparedStatement stmt)
  {
    // The non-key columns take indexes 1 to 4 in table order, and the key is bound last at 5 to
    // match the update statement's placeholder order.
    database.setLong(stmt, 1, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 2, data.getLanguageId(), COLUMN_LANGUAGE_ID);
    // These three flags and the 200 must stay identical to the insert's setString call. They
    // differ from the flags the task element table passes for its VARCHAR column.
    database.setString(stmt, 3, data.getName(), false, true, true, 200, COLUMN_NAME);
    database.setClob(stmt, 4, data.getDescription(), false, false, COLUMN_DESCRIPTION);
    database.setLong(stmt, 5, data.getTaskLocalizedId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(TaskLocalizedData data, PreparedStatement stmt)
  {
    // Key first, then parent, LanguageId, Name and Description at 1 to 5, in the order declared in
    // the constructor.
    database.setLong(stmt, 1, data.getTaskLocalizedId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setLong(stmt, 3, data.getLanguageId(), COLUMN_LANGUAGE_ID);
    database.setString(stmt, 4, data.getName(), false, true, true, 200, COLUMN_NAME);
    database.setClob(stmt, 5, data.getDescription(), false, false, COLUMN_DESCRIPTION);
  }

}
