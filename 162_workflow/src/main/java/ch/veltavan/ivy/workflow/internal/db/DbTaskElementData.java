/*
 * Maps TaskElementData objects to rows of the IWA_TaskElement table for the generic table
 * persistence base class. The constructor hands that base class the table layout, and the base
 * class calls back into the three overridden methods to turn a row into an object or to fill an
 * insert or update statement. Each row has a long key, a long parent key named
 * ProcessModelVersionId, a VARCHAR ProcessElementId and two INTEGER columns. Reads look columns up
 * by their plain name strings, while writes pass the ColumnName constants.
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
import ch.veltavan.ivy.workflow.internal.data.TaskElementData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class DbTaskElementData extends DatabaseTableClassPersistencyService<TaskElementData>
{
  public static final String TABLENAME = "IWA_TaskElement";

  private static final String PRIMARY_KEY_COLUMN_NAME = "TaskElementId";
  public static final ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private static final String PARENT_FOREIGN_KEY_COLUMN_NAME = "ProcessModelVersionId";
  public static final ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME,
          PARENT_FOREIGN_KEY_COLUMN_NAME);

  /**
   * This column and PRIMARY_KEY_COLUMN are built from the same name string, so both denote one
   * column. The same holds for COLUMN_PROCESS_MODEL_VERSION_ID and PARENT_FOREIGN_KEY_COLUMN.
   */
  private static final String COLUMN_NAME_TASK_ELEMENT_ID = "TaskElementId";
  public static final ColumnName COLUMN_TASK_ELEMENT_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_TASK_ELEMENT_ID);

  private static final String COLUMN_NAME_PROCESS_MODEL_VERSION_ID = "ProcessModelVersionId";
  public static final ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_PROCESS_MODEL_VERSION_ID);

  private static final String COLUMN_NAME_PROCESS_ELEMENT_ID = "ProcessElementId";
  public static final ColumnName COLUMN_PROCESS_ELEMENT_ID = new ColumnName(TABLENAME,
          COLUMN_NAME_PROCESS_ELEMENT_ID);

  private static final String COLUMN_NAME_JOIN_PATHES = "JoinPathes";
  public static final ColumnName COLUMN_JOIN_PATHES = new ColumnName(TABLENAME,
          COLUMN_NAME_JOIN_PATHES);

  private static final String COLUMN_NAME_KIND = "Kind";
  public static final ColumnName COLUMN_KIND = new ColumnName(TABLENAME,
          COLUMN_NAME_KIND);

  public DbTaskElementData(DatabasePersistencyService database)
  {
    // The declared order here (key, parent, ProcessElementId, JoinPathes, Kind) is the order
    // writeDataToInsertStatement binds its five parameters in. Adding or moving a column means
    // changing this list, both write methods and the read method together.
    super(database, TaskElementData.class,
          new Table(TABLENAME, KeyType.LONG,
                    Arrays.asList(new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, Option.PRIMARY_KEY),
                            new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
                            new TableColumn(COLUMN_PROCESS_ELEMENT_ID,
                                    Type.VARCHAR),
                            new TableColumn(COLUMN_JOIN_PATHES,
                                    Type.INTEGER),
                            new TableColumn(COLUMN_KIND, 
                                    Type.INTEGER))));
  }

  @Override
  protected TaskElementData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    // Each value is fetched by its column name, so the argument order follows the TaskElementData
    // constructor and not the table layout.
    return new TaskElementData(database.getLong(result, COLUMN_NAME_TASK_ELEMENT_ID),
                               database.getLong(result, COLUMN_NAME_PROCESS_MODEL_VERSION_ID),
                               database.getString(result, COLUMN_NAME_PROCESS_ELEMENT_ID, false, false),
                               database.getInt(result, COLUMN_NAME_JOIN_PATHES),
                               database.getInt(result, COLUMN_NAME_KIND));
  }

  @Override
  protected void writeDataToUpdateStatement(TaskElementData data, PreparedStatement stmt)
  {
    // The four non-key columns go to indexes 1 to 4 in table order and the key goes last at 5,
    // whereas the insert puts the key first. These indexes must match the placeholders of the
    // update statement the base class prepares.
    database.setLong(stmt, 1, data.getProcessModelVersionId(),
                     PARENT_FOREIGN_KEY_COLUMN);
    // The same flags and the same 200 are passed in the insert below, so any change here must be
    // made in both places.
    database.setString(stmt, 2, data.getProcessElementId(), false, false,
                       false, 200, COLUMN_PROCESS_ELEMENT_ID);
    database.setInt(stmt, 3, data.getJoinPathes(), COLUMN_JOIN_PATHES);
    database.setInt(stmt, 4, data.getKind(), COLUMN_KIND);
    database.setLong(stmt, 5, data.getTaskElementId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(TaskElementData data,
          PreparedStatement stmt)
  {
    // All five columns are bound in declared order, key first. The key value is taken from the
    // data object itself, so it has to be set before the insert.
    database.setLong(stmt, 1, data.getTaskElementId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getProcessModelVersionId(),
                     PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getProcessElementId(), false, false,
                       false, 200, COLUMN_PROCESS_ELEMENT_ID);
    database.setInt(stmt, 4, data.getJoinPathes(), COLUMN_JOIN_PATHES);
    database.setInt(stmt, 5, data.getKind(), COLUMN_KIND);
  }

}
