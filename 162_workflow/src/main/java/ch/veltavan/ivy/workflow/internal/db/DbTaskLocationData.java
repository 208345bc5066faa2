/*
 * Stores and loads TaskLocationData records in the IWA_TaskLocation table by giving the generic
 * DatabaseTableClassPersistencyService base a table description and three row mappers. The
 * constructor passes the base a Table with fourteen columns: TaskLocationId is the long primary
 * key and TaskId is marked as the parent key. createObjectFromResultSet builds one data object
 * from a result row. The two writer methods fill the parameters of an update or insert statement
 * through the shared database service. All three methods address the same columns, so adding or
 * renaming a column means changing the constants, the table list and every mapper together.
 */
package ch.veltavan.ivy.workflow.internal.db;

import static ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option.PRIMARY_KEY;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTableClassPersistencyService;
import ch.veltavan.ivy.persistence.restricted.db.meta.KeyType;
import ch.veltavan.ivy.persistence.restricted.db.meta.Table;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Option;
import ch.veltavan.ivy.persistence.restricted.db.meta.TableColumn.Type;
import ch.veltavan.ivy.workflow.internal.data.TaskLocationData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Holds no state of its own. Every read and bind goes through the inherited database reference,
 * and the column layout is fixed once in the constructor.
 */
public class DbTaskLocationData extends DatabaseTableClassPersistencyService<TaskLocationData>
{
  /**
   * Also the qualifier of every ColumnName below, so changing it moves all the qualified column
   * references with it.
   */
  public final static String TABLENAME = "IWA_TaskLocation";
  /**
   * The same column is also declared as COLUMN_TASK_LOCATION_ID. Both constants name
   * TaskLocationId: the table list and the writers use the primary key form, and the reader uses
   * the plain name string.
   */
  private final static String PRIMARY_KEY_COLUMN_NAME = "TaskLocationId";
  public final static ColumnName PRIMARY_KEY_COLUMN = new ColumnName(TABLENAME, PRIMARY_KEY_COLUMN_NAME);
  /**
   * Like the key, TaskId is declared twice, once here as the parent key and once as
   * COLUMN_TASK_ID, and both name the same column.
   */
  private final static String PARENT_FOREIGN_KEY_COLUMN_NAME = "TaskId";
  public final static ColumnName PARENT_FOREIGN_KEY_COLUMN = new ColumnName(TABLENAME, PARENT_FOREIGN_KEY_COLUMN_NAME);
  private final static String COLUMN_NAME_TASK_LOCATION_ID = "TaskLocationId";
  public final static ColumnName COLUMN_TASK_LOCATION_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_LOCATION_ID);
  private final static String COLUMN_NAME_TASK_ID = "TaskId";
  public final static ColumnName COLUMN_TASK_ID = new ColumnName(TABLENAME, COLUMN_NAME_TASK_ID);
  private final static String COLUMN_NAME_TYPE = "Type";
  public final static ColumnName COLUMN_TYPE = new ColumnName(TABLENAME, COLUMN_NAME_TYPE);
  private final static String COLUMN_NAME_NOTE = "Note";
  public final static ColumnName COLUMN_NOTE = new ColumnName(TABLENAME, COLUMN_NAME_NOTE);
  private final static String COLUMN_NAME_NAME = "Name";
  public final static ColumnName COLUMN_NAME = new ColumnName(TABLENAME, COLUMN_NAME_NAME);
  private final static String COLUMN_NAME_ADDRESS = "Address";
  public final static ColumnName COLUMN_ADDRESS = new ColumnName(TABLENAME, COLUMN_NAME_ADDRESS);
  private final static String COLUMN_NAME_LATITUDE = "Latitude";
  public final static ColumnName COLUMN_LATITUDE = new ColumnName(TABLENAME, COLUMN_NAME_LATITUDE);
  private final static String COLUMN_NAME_LONGITUDE = "Longitude";
  public final static ColumnName COLUMN_LONGITUDE = new ColumnName(TABLENAME, COLUMN_NAME_LONGITUDE);
  private final static String COLUMN_NAME_ALTITUDE = "Altitude";
  public final static ColumnName COLUMN_ALTITUDE = new ColumnName(TABLENAME, COLUMN_NAME_ALTITUDE);
  private final static String COLUMN_NAME_ACCURACY_HORIZONTAL = "AccuracyHorizontal";
  public final static ColumnName COLUMN_ACCURACY_HORIZONTAL = new ColumnName(TABLENAME, COLUMN_NAME_ACCURACY_HORIZONTAL);
  private final static String COLUMN_NAME_ACCURACY_VERTICAL = "AccuracyVertical";
  public final static ColumnName COLUMN_ACCURACY_VERTICAL = new ColumnName(TABLENAME, COLUMN_NAME_ACCURACY_VERTICAL);
  private final static String COLUMN_NAME_SPEED = "Speed";
  public final static ColumnName COLUMN_SPEED = new ColumnName(TABLENAME, COLUMN_NAME_SPEED);
  private final static String COLUMN_NAME_BEARING = "Bearing";
  public final static ColumnName COLUMN_BEARING = new ColumnName(TABLENAME, COLUMN_NAME_BEARING);
  private final static String COLUMN_NAME_LOCATION_TIMESTAMP = "LocationTimestamp";
  public final static ColumnName COLUMN_LOCATION_TIMESTAMP = new ColumnName(TABLENAME, COLUMN_NAME_LOCATION_TIMESTAMP);

  public DbTaskLocationData(DatabasePersistencyService database)
  {
    // The column order in this list matches the insert writer's parameter indices 1 to 14.
    // KeyType.LONG goes with the BIGINT key column, and each DECIMAL and DATETIME column here is
    // read with getNumber or getDate below.
    super(database, TaskLocationData.class,
        new Table(TABLENAME, KeyType.LONG, Arrays.asList(
                                             new TableColumn(PRIMARY_KEY_COLUMN, Type.BIGINT, PRIMARY_KEY),
                                             new TableColumn(PARENT_FOREIGN_KEY_COLUMN, Type.BIGINT, Option.PARENT_KEY),
                                             new TableColumn(COLUMN_TYPE, Type.VARCHAR),
                                             new TableColumn(COLUMN_NOTE, Type.VARCHAR),
                                             new TableColumn(COLUMN_NAME, Type.VARCHAR),
                                             new TableColumn(COLUMN_ADDRESS, Type.VARCHAR),
                                             new TableColumn(COLUMN_LATITUDE, Type.DECIMAL),
                                             new TableColumn(COLUMN_LONGITUDE, Type.DECIMAL),
                                             new TableColumn(COLUMN_ALTITUDE, Type.DECIMAL),
                                             new TableColumn(COLUMN_ACCURACY_HORIZONTAL, Type.DECIMAL),
                                             new TableColumn(COLUMN_ACCURACY_VERTICAL, Type.DECIMAL),
                                             new TableColumn(COLUMN_SPEED, Type.DECIMAL),
                                             new TableColumn(COLUMN_BEARING, Type.DECIMAL),
                                             new TableColumn(COLUMN_LOCATION_TIMESTAMP, Type.DATETIME)
                                             )));
  }

  @Override
  protected TaskLocationData createObjectFromResultSet(ResultSet result) throws PersistencyException, SQLException
  {
    // Columns are read by their unqualified names. The boolean passed for each numeric and date
    // column matches the one the writers pass for that column: false for latitude, longitude and
    // altitude, and true for both accuracies, speed, bearing and the timestamp.
    return new TaskLocationData(database.getLong(result, COLUMN_NAME_TASK_LOCATION_ID),
                                database.getLong(result, COLUMN_NAME_TASK_ID),
                                database.getString(result, COLUMN_NAME_TYPE, false, false),
                                database.getString(result, COLUMN_NAME_NOTE, false, false),
                                database.getString(result, COLUMN_NAME_NAME, false, false),
                                database.getString(result, COLUMN_NAME_ADDRESS, false, false),
                                database.getNumber(result, COLUMN_NAME_LATITUDE, false),
                                database.getNumber(result, COLUMN_NAME_LONGITUDE, false),
                                database.getNumber(result, COLUMN_NAME_ALTITUDE, false),
                                database.getNumber(result, COLUMN_NAME_ACCURACY_HORIZONTAL, true),
                                database.getNumber(result, COLUMN_NAME_ACCURACY_VERTICAL, true),
                                database.getNumber(result, COLUMN_NAME_SPEED, true),
                                database.getNumber(result, COLUMN_NAME_BEARING, true),
                                database.getDate(result, COLUMN_NAME_LOCATION_TIMESTAMP, true));
  }

  /**
   * Binds the thirteen non-key columns at indices 1 to 13 in table order and the primary key last
   * at 14. The insert writer does the opposite and puts the key first. The indices must match the
   * placeholder positions of the statement passed in.
   */
  @Override
  protected void writeDataToUpdateStatement(TaskLocationData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    // The length arguments are the same as in the insert writer: 200 for type, name and address,
    // and 2000 for the note.
    database.setString(stmt, 2, data.getType(), false, false, false, 200, COLUMN_TYPE);
    database.setString(stmt, 3, data.getNote(), false, false, false, 2000, COLUMN_NOTE);
    database.setString(stmt, 4, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setString(stmt, 5, data.getAddress(), false, false, false, 200, COLUMN_ADDRESS);
    // The numeric argument pairs are 10, 8 for latitude; 11, 8 for longitude; 8, 3 for altitude,
    // both accuracies and speed; and 6, 3 for bearing. They are repeated unchanged in the insert
    // writer.
    database.setNumber(stmt, 6, data.getLatitude(), false, 10, 8, COLUMN_LATITUDE);
    database.setNumber(stmt, 7, data.getLongitude(), false, 11, 8, COLUMN_LONGITUDE);
    database.setNumber(stmt, 8, data.getAltitude(), false, 8, 3, COLUMN_ALTITUDE);
    database.setNumber(stmt, 9, data.getAccuracyHorizontal(), true, 8, 3, COLUMN_ACCURACY_HORIZONTAL);
    database.setNumber(stmt, 10, data.getAccuracyVertical(), true, 8, 3, COLUMN_ACCURACY_VERTICAL);
    database.setNumber(stmt, 11, data.getSpeed(), true, 8, 3, COLUMN_SPEED);
    database.setNumber(stmt, 12, data.getBearing(), true, 6, 3, COLUMN_BEARING);
    database.setDate(stmt, 13, data.getLocationTimestamp(), true, COLUMN_LOCATION_TIMESTAMP);
    // The key comes after every value column, so adding a column shifts this index up by one.
    database.setLong(stmt, 14, data.getTaskLocationId(), PRIMARY_KEY_COLUMN);
  }

  /**
   * Binds all fourteen columns in the exact order of the Table list: key at 1, TaskId at 2,
   * timestamp at 14. The key value comes from the data object, since nothing here generates it.
   */
  @Override
  protected void writeDataToInsertStatement(TaskLocationData data, PreparedStatement stmt)
  {
    database.setLong(stmt, 1, data.getTaskLocationId(), PRIMARY_KEY_COLUMN);
    database.setLong(stmt, 2, data.getTaskId(), PARENT_FOREIGN_KEY_COLUMN);
    database.setString(stmt, 3, data.getType(), false, false, false, 200, COLUMN_TYPE);
    database.setString(stmt, 4, data.getNote(), false, false, false, 2000, COLUMN_NOTE);
    database.setString(stmt, 5, data.getName(), false, false, false, 200, COLUMN_NAME);
    database.setString(stmt, 6, data.getAddress(), false, false, false, 200, COLUMN_ADDRESS);
    database.setNumber(stmt, 7, data.getLatitude(), false, 10, 8, COLUMN_LATITUDE);
    database.setNumber(stmt, 8, data.getLongitude(), false, 11, 8, COLUMN_LONGITUDE);
    database.setNumber(stmt, 9, data.getAltitude(), false, 8, 3, COLUMN_ALTITUDE);
    database.setNumber(stmt, 10, data.getAccuracyHorizontal(), true, 8, 3, COLUMN_ACCURACY_HORIZONTAL);
    database.setNumber(stmt, 11, data.getAccuracyVertical(), true, 8, 3, COLUMN_ACCURACY_VERTICAL);
    database.setNumber(stmt, 12, data.getSpeed(), true, 8, 3, COLUMN_SPEED);
    database.setNumber(stmt, 13, data.getBearing(), true, 6, 3, COLUMN_BEARING);
    database.setDate(stmt, 14, data.getLocationTimestamp(), true, COLUMN_LOCATION_TIMESTAMP);
  }
}
