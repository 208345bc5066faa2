/*
 * Maps TaskStartData records to and from the IWA_TaskStart table through the shared table
 * persistence base class. The constructor gives the base class a three-column table: a BIGINT
 * primary key, a BIGINT parent key and a VARCHAR path. The three overrides convert between rows
 * and objects. One reads a result row, and the other two bind values by position into the prepared
 * insert and update statements they are handed.
 */
package ch.veltavan.ivy.workflow.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.workflow.internal.data.TaskStartData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbTaskStartData extends DatabaseTableClassPersistencyService<TaskStartData>
{
  public static final String TABLENAME = "IWA_TaskStart";
  /**
   * PRIMARY_KEY_COLUMN_NAME and COLUMN_NAME_TASK_START_ID hold the same text, so
   * PRIMARY_KEY_COLUMN and COLUMN_TASK_START_ID name one column. Writes use the primary key
   * constant and reads use the plain name, so renaming only one of them would split the read from
   * the write.
   */
  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskStartId";
  public static final ColumnName PRIMARY_KEY_COLUMN =
          new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * The same doubling applies here: PARENT_FOREIGN_KEY_COLUMN and COLUMN_TASK_ELEMENT_ID both name
   * TaskElementId, and this column is the parent key of the table.
   */
  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskElementId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN=
          new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private static final String COLUMN_NAME_TASK_START_ID = "TaskStartId";
  public static final ColumnName COLUMN_TASK_START_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_TASK_START_ID);
  private static final String COLUMN_NAME_TASK_ELEMENT_ID = "TaskElementId";
  public static final ColumnName COLUMN_TASK_ELEMENT_ID =
          new ColumnName(TABLENAME, COLUMN_NAME_TASK_ELEMENT_ID);
  private static final String COLUMN_NAME_START_REQUEST_PATH = "StartRequestPath";
  public static final ColumnName COLUMN_START_REQUEST_PATH =
          new ColumnName(TABLENAME, COLUMN_NAME_START_REQUEST_PATH);
    
  /**
   * The column list passed here is the table shape the base class receives. KeyType.LONG goes with
   * the BIGINT type of the primary key column, and only the first two columns carry a key option.
   */
  public DbTaskStartData(DatabasePersistencyService database)
  {
    super(
            database,
            TaskStartData.class,
            new Table(
                    TABLENAME,
                    KeyType.LONG,
                    Arrays.asList(
                            new TableColumn(
                                    PRIMARY_KEY_COLUMN,
                                    TableColumn.Type.BIGINT,
                                    TableColumn.Option.PRIMARY_KEY),
                            new TableColumn(
                                    PARENT_FOREIGN_KEY_COLUMN,
                                    TableColumn.Type.BIGINT,
                                    TableColumn.Option.PARENT_KEY),
                            new TableColumn(
                                    COLUMN_START_REQUEST_PATH,
                                    TableColumn.Type.VARCHAR)
                    ))
            );
  }
  
  @Override
  protected TaskStartData createObjectFromResultSet(
          ResultSet result)
          throws PersistencyException, SQLException
  {
    // Values are passed in the order start id, element id, path, all looked up by the
    // COLUMN_NAME_* strings rather than by the key constants.
    return new TaskStartData(
            database.getLong(result, COLUMN_NAME_TASK_START_ID),
            database.getLong(result, COLUMN_NAME_TASK_ELEMENT_ID),
            database.getString(result, COLUMN_NAME_START_REQUEST_PATH, false, false));
  }

  @Override
  protected void writeDataToUpdateStatement(
          TaskStartData data,
          PreparedStatement stmt)
  {
    // Values are bound by position: element id at 1, path at 2 and the primary key last at 3. For
    // element 7, path "/a" and start id 42, the statement receives 7, "/a", 42. These indexes must
    // line up with the placeholders of the statement passed in.
    database.setLong(stmt, 1, data.getTaskElementId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(
            stmt,
            2,
            data.getStartRequestPath(),
            false,false,false,
            200,
            COLUMN_START_REQUEST_PATH);
    database.setLong(stmt, 3, data.getTaskStartId(), PRIMARY_KEY_COLUMN);
  }
  
  @Override
  protected void writeDataToInsertStatement(
          TaskStartData data,
          PreparedStatement stmt)
  {
    // Unlike the update, the insert binds the primary key first, followed by the element id and
    // the path. The path arguments are the same as in the update, so both writes handle the value
    // alike.
    database.setLong(stmt, 1, data.getTaskStartId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskElementId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(
            stmt,
            3,
            data.getStartRequestPath(),
            false,false,false,
            200,
            COLUMN_START_REQUEST_PATH);
  }
}
