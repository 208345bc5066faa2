/*
 * Maps process model versions to and from the IWA_ProcessModelVersion table for the generic
 * persistence base class. The constructor describes ten columns with a long key and a
 * ProcessModelId parent key. createObjectFromResultSet rebuilds a ProcessModelVersionData from one
 * row by column name, and the two writers bind its fields into prepared statements by position
 * through the shared database service. The flags passed for a column on read and on write are kept
 * alike. Insert binds fields in table order, and update binds the same fields with the key moved
 * to the end.
 */
package ch.veltavan.ivy.application.internal.db;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * This class is used to create SQL Strings for the ProcessModelVersionData class.
 *
 * In addition it provides methods to create the table and to create/read/update objects in the database.
 */
public class DbProcessModelVersionData extends DatabaseTableClassPersistencyService<ProcessModelVersionData>
{
  public final static String TABLENAME = "IWA_ProcessModelVersion";

  /**
   * The key and parent key constants name the same columns as COLUMN_PROCESS_MODEL_VERSION_ID and
   * COLUMN_PROCESS_MODEL_ID; reads use the latter names, writes the former.
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "ProcessModelVersionId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);

  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "ProcessModelId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);

  private final static String COLUMN_NAME_PROCESS_MODEL_VERSION_ID = "ProcessModelVersionId";
  public final static ColumnName COLUMN_PROCESS_MODEL_VERSION_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_MODEL_VERSION_ID);

  private final static String COLUMN_NAME_PROCESS_MODEL_ID = "ProcessModelId";
  public final static ColumnName COLUMN_PROCESS_MODEL_ID = new ColumnName(TABLENAME, COLUMN_NAME_PROCESS_MODEL_ID);

  private final static String COLUMN_NAME_VERSION_NUMBER = "VersionNumber";
  public final static ColumnName COLUMN_VERSION_NUMBER = new ColumnName(TABLENAME, COLUMN_NAME_VERSION_NUMBER);

  private final static String COLUMN_NAME_STATE = "State";
  public final static ColumnName COLUMN_STATE = new ColumnName(TABLENAME, COLUMN_NAME_STATE);

  private final static String COLUMN_NAME_RELEASE_STATE = "ReleaseState";
  public final static ColumnName COLUMN_RELEASE_STATE = new ColumnName(TABLENAME, COLUMN_NAME_RELEASE_STATE);

  private final static String COLUMN_NAME_RELEASE_TIMESTAMP = "ReleaseTimestamp";
  public final static ColumnName COLUMN_RELEASE_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_RELEASE_TIMESTAMP);

  private final static String COLUMN_NAME_PROJECT_DIRECTORY = "ProjectDirectory";
  public final static ColumnName COLUMN_PROJECT_DIRECTORY = new ColumnName(TABLENAME, COLUMN_NAME_PROJECT_DIRECTORY);

  private final static String COLUMN_NAME_PROJECT_NAME = "ProjectName";
  public final static ColumnName COLUMN_PROJECT_NAME = new ColumnName(TABLENAME, COLUMN_NAME_PROJECT_NAME);

  private final static String COLUMN_NAME_PROJECT_HASH = "ProjectHash";
  public final static ColumnName COLUMN_PROJECT_HASH = new ColumnName(TABLENAME, COLUMN_NAME_PROJECT_HASH);

  /**
   * The Changed column is read into and written from the last change date of
   * ProcessModelVersionData, not a getter named after the column.
   */
  private final static String COLUMN_NAME_CHANGED = "Changed";
  public final static ColumnName COLUMN_CHANGED = new ColumnName(TABLENAME, COLUMN_NAME_CHANGED);

  public DbProcessModelVersionData(DatabasePersistencyService database)
  {
    // Column order here is the exact order in which insert binds its ten values: key, parent key,
    // three integers, release timestamp, three strings, change date. Both timestamps are DATETIME.
    super(database, ProcessModelVersionData.class, new Table(TABLENAME, KeyType.LONG, Arrays.asList(
                  new TableColumn(PRIMARY_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PRIMARY_KEY),
                  new TableColumn(PARENT_FOREIGN_KEY_COLUMN, TableColumn.Type.BIGINT, TableColumn.Option.PARENT_KEY),
                  new TableColumn(COLUMN_VERSION_NUMBER, TableColumn.Type.INTEGER),
                  new TableColumn(COLUMN_STATE, TableColumn.Type.INTEGER),
                  new TableColumn(COLUMN_RELEASE_STATE, TableColumn.Type.INTEGER),
                  new TableColumn(COLUMN_RELEASE_TIMESTAMP, TableColumn.Type.DATETIME),
                  new TableColumn(COLUMN_PROJECT_DIRECTORY, TableColumn.Type.VARCHAR),
                  new TableColumn(COLUMN_PROJECT_NAME, TableColumn.Type.VARCHAR),
                  new TableColumn(COLUMN_PROJECT_HASH, TableColumn.Type.VARCHAR),
                  new TableColumn(COLUMN_CHANGED, TableColumn.Type.DATETIME))));
  }

  @Override
  protected ProcessModelVersionData createObjectFromResultSet(ResultSet result)
          throws PersistencyException, SQLException
  {
    // Ten positional constructor arguments in table order. Release timestamp is read with getDate
    // flag true and Changed with false. ProjectDirectory and ProjectHash use getString flags true,
    // false, and ProjectName uses false, false. Each of these matches the leading flags the
    // writers pass for the same column.
    return new ProcessModelVersionData(
            database.getLong(result, COLUMN_NAME_PROCESS_MODEL_VERSION_ID),
            database.getLong(result, COLUMN_NAME_PROCESS_MODEL_ID),
            database.getInt(result, COLUMN_NAME_VERSION_NUMBER),
            database.getInt(result, COLUMN_NAME_STATE),
            database.getInt(result, COLUMN_NAME_RELEASE_STATE),
            database.getDate(result, COLUMN_NAME_RELEASE_TIMESTAMP, true),
            database.getString(result, COLUMN_NAME_PROJECT_DIRECTORY, true, false),
            database.getString(result, COLUMN_NAME_PROJECT_NAME, false, false),
            database.getString(result, COLUMN_NAME_PROJECT_HASH, true, false),
            database.getDate(result, COLUMN_NAME_CHANGED, false)
);
  }

  @Override
  protected void writeDataToUpdateStatement(ProcessModelVersionData data, PreparedStatement stmt){

      // Indexes run from 1 to 10, with the key bound at index 10 after the nine values being set.
      // Adding a column means a setter here before the key line, one in the insert writer, and an
      // entry in the table list, all with matching flags.
      int index = 1;
      database.setLong(stmt, index++, data.getProcessModelId(), PARENT_FOREIGN_KEY_COLUMN);
      database.setInt(stmt, index++, data.getVersionNumber(), COLUMN_VERSION_NUMBER);
      database.setInt(stmt, index++, data.getState(), COLUMN_STATE);
      database.setInt(stmt, index++, data.getReleaseState(), COLUMN_RELEASE_STATE);
      database.setDate(stmt, index++, data.getReleaseTimestamp(), true, COLUMN_RELEASE_TIMESTAMP);
      // The three strings pass 500, 200 and 32 as their numeric argument. Insert passes the same
      // values, so a change to one writer should be mirrored in the other.
      database.setString(stmt, index++, data.getProjectDirectory(), true, false, false, 500, COLUMN_PROJECT_DIRECTORY);
      database.setString(stmt, index++, data.getProjectName(), false, false, false, 200, COLUMN_PROJECT_NAME);
      database.setString(stmt, index++, data.getProjectHash(), true, false, false, 32, COLUMN_PROJECT_HASH);
      database.setDate(stmt, index++, data.getLastChangeDate(), false, COLUMN_CHANGED);
      database.setLong(stmt, index++, data.getProcessModelVersionId(), PRIMARY_KEY_COLUMN);
  }

  @Override
  protected void writeDataToInsertStatement(ProcessModelVersionData data, PreparedStatement stmt)
  {
      // Insert order equals the table column order, with the key at index 1 and the change date at
      // index 10.
      int index = 1;
      database.setLong(stmt, index++, data.getProcessModelVersionId(),PRIMARY_KEY_COLUMN);
      database.setLong(stmt, index++, data.getProcessModelId(), PARENT_FOREIGN_KEY_COLUMN);
      database.setInt(stmt, index++, data.getVersionNumber(), COLUMN_VERSION_NUMBER);
      database.setInt(stmt, index++, data.getState(), COLUMN_STATE);
      database.setInt(stmt, index++, data.getReleaseState(), COLUMN_RELEASE_STATE);
      database.setDate(stmt, index++, data.getReleaseTimestamp(), true, COLUMN_RELEASE_TIMESTAMP);
      database.setString(stmt, index++, data.getProjectDirectory(), true, false, false, 500, COLUMN_PROJECT_DIRECTORY);
      database.setString(stmt, index++, data.getProjectName(), false, false, false, 200, COLUMN_PROJECT_NAME);
      database.setString(stmt, index++, data.getProjectHash(), true, false, false, 32, COLUMN_PROJECT_HASH);
      // The change date uses flag false, unlike the release timestamp's true, matching the flag
      // used when reading each column.
      database.setDate(stmt, index++, data.getLastChangeDate(), false, COLUMN_CHANGED);
  }
}
